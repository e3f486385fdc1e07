package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * The saved progress: named values kept in one record of one RMS record store. A value's fields
 * are separated by commas.
 */
public final class GameStore {

	private static final String NAME = "game";

	/** The values of a new game. */
	private static final String[] DEFAULTS = {
			"exp", "0", "money", "0", "b_money", "0", "gk_curr", "0", "gk_jh", "0",
			"g0_g", "0", "g1_g", "0", "g2_g", "0", "g3_g", "0", "g4_g", "0",
			"g5_g", "0", "g6_g", "0", "g7_g", "0", "g8_g", "0", "g9_g", "0",
			"mj_m_jh", "0", "mj_zc_m", "0", "fys", "6"
	};

	private Hashtable values = new Hashtable();

	public GameStore() {
		// Defaults go in first, so a key the saved record lacks keeps its new-game value; loaded
		// pairs overwrite them.
		for (int i = 0; i < DEFAULTS.length; i += 2) {
			values.put(DEFAULTS[i], DEFAULTS[i + 1]);
		}
		try {
			RecordStore rs = RecordStore.openRecordStore(NAME, true);
			// Only record 1 is used; an empty store leaves the defaults.
			if (rs.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				// Record layout, as save writes it: an int count, then that many pairs of UTF key
				// and UTF value.
				for (int n = in.readInt(); n > 0; n--) {
					values.put(in.readUTF(), in.readUTF());
				}
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println("store: " + e);
		}
	}

	/** The fields of the value under key, or null when the store holds no such key. */
	public final String[] read(String key) {
		String value = (String) values.get(key);
		// A value without a comma gives one field, and an empty value gives one empty field.
		return value == null ? null : GeometryUtil.split(value, ",");
	}

	/**
	 * The change stays in memory until save().
	 */
	public final void write(String key, String value) {
		values.put(key, value);
	}

	/** Writes every value to the record store. */
	public final void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(values.size());
			for (Enumeration keys = values.keys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				out.writeUTF(key);
				out.writeUTF((String) values.get(key));
			}
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(NAME, true);
			// Record 1 is overwritten once it exists, so save keeps a single record.
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, data, 0, data.length);
			} else {
				rs.addRecord(data, 0, data.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println("store: " + e);
		}
	}
}
