package com.ophyer;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the outside SMS billing SDK, which cannot be had here. It sends nothing and
 * answers every send as unpaid. Only a test may set it to answer paid, by its own call.
 */
public class SmsSender {

	private static boolean paid = false;

	public SmsSender(MIDlet midlet) {
	}

	/** True when the message was sent and paid for. */
	public boolean send() {
		return paid;
	}

	/** For tests only: whether send() answers paid from now on. */
	public static void setPaidForTest(boolean answer) {
		paid = answer;
	}
}
