/*
 * Runs the title menu as one canvas whose integer state picks both what drawFrame paints and how
 * keyPressed reacts: 0 is the six-button main menu, 1 a scrollable help text, 2 a music toggle, 3
 * a typewriter about text, 4 and 5 choice and prompt screens, and 10 or 11 a two-message SMS
 * activation flow. The constructor wraps the help text once into fixed-width lines, which state 1
 * then pages through with scrollTop. Touches are turned into key codes and passed to keyPressed,
 * so both kinds of input share the same transitions. Progress and the activation count live in
 * MainMID.store under string keys. The activation flow advances partly inside drawFrame, so frames
 * must keep being drawn for it to finish.
 */
package app.game;

import com.ophyer.SmsSender;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends BaseCanvas {

    private SmsSender smsSender;
    /**
     * Each row is {x, y, width, height} of one main-menu button, indexed by selected; its length
     * also sets where UP and DOWN wrap.
     */
    private int[][] buttonRects = {{45, 49, 37, 13}, {39, 65, 49, 13}, {49, 84, 25, 13}, {50, 100, 25, 13}, {50, 120, 25, 13}, {38, 137, 49, 13}};
    /**
     * Screen position handed to GeometryUtil.drawScrollBar for the help screen.
     */
    private int[] scrollPos = {120, 30};
    /**
     * Each '#' separates one paragraph; the constructor splits on it and wraps each piece into
     * lines.
     */
    private String helpText = "按键说明#1.母舰移动：导航键与2、4、6、8键#2.系统菜单：战斗中左软键#3.发射怪物：数字键5键#4.选择怪物：战斗中数字键1、3键切换#5.母舰特技：按数字键9发动技能#　#胜利条件：#飞碟移动到屏幕下方视线外，屏幕右下角数字即减少1，消灭此关的所有飞碟，使屏幕右下角数字大于0，即胜利过关。反之，当此数字为0，即失败。#　#母舰与怪物配置#每关战斗开始前，需要选择战斗的母舰和搭载的怪物。在母舰配置界面中，使用上下键移动标注到母舰和怪物位置，左右键配置母舰和怪物数量。#　#关于母舰特技：#每架母舰有自身独特的技能，按数字9键使用，使用时雷达圈会张开，在雷达圈内特技才有效，但同时会消耗母舰的能量。#1.红色母舰：在雷达圈范围内的敌方飞碟速减半。#2.蓝色母舰：在雷达圈范围内的我方怪物攻击力提升，提升大小视等级而定。#3.迷之母舰：在雷达圈范围内的敌方飞碟停止移动。#";
    /**
     * Wrapped help lines built once by the constructor; state 1 draws a window of them starting at
     * scrollTop.
     */
    private String[] lines = null;
    private Font font = null;
    /**
     * Read one character at a time by state 3; each '#' forces a line break and is itself not
     * drawn.
     */
    private String aboutText = "游戏名称：异星保卫战#版本：v1.0.0#版权所有：示例游戏工作室#客服电话：000-00000000";
    /**
     * {x, y, width, height} of the text box shared by the help and about screens.
     */
    private int[] textArea = {16, 34, 110, 90};
    /**
     * Largest scrollTop value, lines.length minus visibleLines, or 0 when all lines fit.
     */
    private int maxScroll = 0;
    private int scrollTop = 0;
    private int visibleLines = 0;
    /**
     * Screen selector: 0 menu, 1 help, 2 sound, 3 about, 4 and 5 choice screens, 10 and 11
     * activation from new game and from continue.
     */
    private int state = 0;
    private int selected = 0;
    /**
     * Choice on screen 4 (0 or 1), read when a new game starts to set GameConfig.campaignMode.
     */
    private int option = 0;
    private int lineHeight;
    /**
     * Result of the last SMS send: 0 none pending, 1 sent, 2 failed.
     */
    private int smsStatus = 0;
    /**
     * Number of about-text characters revealed so far; drawFrame raises it by one each frame up to
     * the text length.
     */
    private int revealCount;
    /**
     * Pixel scroll of the about text, moved a line at a time and capped at seven lines.
     */
    private int scrollY = 0;
    private int frameCount = 0;
    /**
     * Vertical pixel offset of the scrolling activation message; it is always 0 or negative.
     */
    private int msgOffset = 0;
    /**
     * Activation step: 0 prompt, 1 first message sent, 2 send second, 3 await its result, 4
     * success, 9 failure.
     */
    private int smsStep = 0;

    public MenuScreen() {

        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight = font.getHeight();
        // Pixel width of one wide reference glyph, used as the width of every character when
        // wrapping.
        int charsWidth = font.charsWidth("御".toCharArray(), 0, "御".toCharArray().length);

        // Characters per line. For example, a 12 px glyph gives 110 / 12 = 9.
        int maxLineChars = textArea[2] / charsWidth;

        String[] segments = GeometryUtil.split(helpText, "#");
        Vector wrappedLines = new Vector();
        
        for (int i = 0; i < segments.length; ++i) {
            // Cuts a segment into maxLineChars-sized pieces until nothing is left. With 9 per
            // line, a 20-character segment yields lines of 9, 9 and 2. A segment of exactly 9
            // takes the else branch and leaves an empty rest, which ends the loop. An empty
            // segment adds no line.
            while (segments[i].length() > 0) {

                if (segments[i].length() < maxLineChars) {

                    wrappedLines.addElement(segments[i]);

                    segments[i] = "";
                } else {

                    wrappedLines.addElement(segments[i].substring(0, maxLineChars));

                    segments[i] = segments[i].substring(maxLineChars);
                }
            }
        }

        this.lines = new String[wrappedLines.size()];
        for (int i = 0; i < lines.length; ++i) {
            lines[i] = (String) wrappedLines.elementAt(i);
        }
        wrappedLines.removeAllElements();

        // Rows that fit in the box; a 90 px box with a 14 px font gives 6 rows. When all lines
        // fit, maxScroll stays 0 and scrolling has no effect.
        visibleLines = textArea[3] / font.getHeight();
        if (visibleLines < lines.length) {
            maxScroll = lines.length - visibleLines;
        }

    }

    @Override
    public final void drawFrame() {

        // Clears the whole screen to black before each state paints over it.
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(0x0);
        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        // The menu has its own backdrop. States 1 to 9 share another, anchored bottom-left by
        // anchor 36 (BOTTOM | LEFT). Activation states get none, because showMessage fills the
        // screen itself.
        if (state == 0) {
            graphics.drawImage(BaseCanvas.loadImage("fm.png"), 0, -10, 20);
        } else if (state < 10) {
            graphics.drawImage(BaseCanvas.loadImage("b1.png"), 0, GameConfig.screenHeight, 36);
            graphics.drawImage(BaseCanvas.loadImage("bt_1.png"), 0, 0, 20);
        }

        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (state == 0) {
            // Each button draws its highlighted image when selected and its plain one otherwise.
            // The image is centred in its rect with x + (width - imageWidth) / 2. For example,
            // rect 0 with a 31 px image lands at 45 + (37 - 31) / 2 = 48.
            if (selected != 0) {
                graphics.drawImage(BaseCanvas.loadImage("ws_1.png"), buttonRects[0][0] + (buttonRects[0][2] - BaseCanvas.loadImage("ws_1.png").getWidth()) / 2, buttonRects[0][1] + (buttonRects[0][3] - BaseCanvas.loadImage("ws_1.png").getHeight()) / 2, 20);
            } else {
                graphics.drawImage(BaseCanvas.loadImage("w_1.png"), buttonRects[0][0] + (buttonRects[0][2] - BaseCanvas.loadImage("w_1.png").getWidth()) / 2, buttonRects[0][1] + (buttonRects[0][3] - BaseCanvas.loadImage("w_1.png").getHeight()) / 2, 20);
            }
            if (selected != 1) {
                graphics.drawImage(BaseCanvas.loadImage("ws_2.png"), buttonRects[1][0] + (buttonRects[1][2] - BaseCanvas.loadImage("ws_2.png").getWidth()) / 2, buttonRects[1][1] + (buttonRects[1][3] - BaseCanvas.loadImage("ws_2.png").getHeight()) / 2, 20);
            } else {
                graphics.drawImage(BaseCanvas.loadImage("w_2.png"), buttonRects[1][0] + (buttonRects[1][2] - BaseCanvas.loadImage("w_2.png").getWidth()) / 2, buttonRects[1][1] + (buttonRects[1][3] - BaseCanvas.loadImage("w_2.png").getHeight()) / 2, 20);
            }
            if (selected != 2) {
                graphics.drawImage(BaseCanvas.loadImage("ws_3.png"), buttonRects[2][0] + (buttonRects[2][2] - BaseCanvas.loadImage("ws_3.png").getWidth()) / 2, buttonRects[2][1] + (buttonRects[2][3] - BaseCanvas.loadImage("ws_3.png").getHeight()) / 2, 20);
            } else {
                graphics.drawImage(BaseCanvas.loadImage("w_3.png"), buttonRects[2][0] + (buttonRects[2][2] - BaseCanvas.loadImage("w_3.png").getWidth()) / 2, buttonRects[2][1] + (buttonRects[2][3] - BaseCanvas.loadImage("w_3.png").getHeight()) / 2, 20);
            }
            if (selected != 3) {
                graphics.drawImage(BaseCanvas.loadImage("ws_4.png"), buttonRects[3][0] + (buttonRects[3][2] - BaseCanvas.loadImage("ws_4.png").getWidth()) / 2, buttonRects[3][1] + (buttonRects[3][3] - BaseCanvas.loadImage("ws_4.png").getHeight()) / 2, 20);
            } else {
                graphics.drawImage(BaseCanvas.loadImage("w_4.png"), buttonRects[3][0] + (buttonRects[3][2] - BaseCanvas.loadImage("w_4.png").getWidth()) / 2, buttonRects[3][1] + (buttonRects[3][3] - BaseCanvas.loadImage("w_4.png").getHeight()) / 2, 20);
            }
            // Button index 4 uses image set 7 and index 5 uses set 5, so the image numbers do not
            // follow the index.
            if (selected != 4) {
                graphics.drawImage(BaseCanvas.loadImage("ws_7.png"), buttonRects[4][0] + (buttonRects[4][2] - BaseCanvas.loadImage("ws_7.png").getWidth()) / 2, buttonRects[4][1] + (buttonRects[4][3] - BaseCanvas.loadImage("ws_7.png").getHeight()) / 2, 20);
            } else {
                graphics.drawImage(BaseCanvas.loadImage("w_7.png"), buttonRects[4][0] + (buttonRects[4][2] - BaseCanvas.loadImage("w_7.png").getWidth()) / 2, buttonRects[4][1] + (buttonRects[4][3] - BaseCanvas.loadImage("w_7.png").getHeight()) / 2, 20);
            }
            if (selected != 5) {
                graphics.drawImage(BaseCanvas.loadImage("ws_5.png"), buttonRects[5][0] + (buttonRects[5][2] - BaseCanvas.loadImage("ws_5.png").getWidth()) / 2, buttonRects[5][1] + (buttonRects[5][3] - BaseCanvas.loadImage("ws_5.png").getHeight()) / 2, 20);
            } else {
                graphics.drawImage(BaseCanvas.loadImage("w_5.png"), buttonRects[5][0] + (buttonRects[5][2] - BaseCanvas.loadImage("w_5.png").getWidth()) / 2, buttonRects[5][1] + (buttonRects[5][3] - BaseCanvas.loadImage("w_5.png").getHeight()) / 2, 20);
            }
        }
        if (state == 1) {
            graphics.setColor(0xFFFFFF);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.setFont(font);
            graphics.drawImage(BaseCanvas.loadImage("w_31.png"), 60, 14, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(BaseCanvas.loadImage("an_1.png"), GameConfig.screenWidth - BaseCanvas.loadImage("an_1.png").getWidth(), GameConfig.screenHeight - BaseCanvas.loadImage("an_1.png").getHeight() - 10, 20);
            for (int i = scrollTop; i < lines.length && i - scrollTop <= visibleLines - 1; ++i) {
                graphics.drawString(lines[i], textArea[0] - 5, textArea[1] + (i - scrollTop) * font.getHeight(), 20);
            }
            GeometryUtil.drawScrollBar(graphics, scrollPos[0], scrollPos[1], 0, 0, scrollTop, maxScroll, BaseCanvas.loadImage("gd_1.png"), BaseCanvas.loadImage("gd_2.png"));
        }
        if (state == 2) {
            graphics.setColor(0xFFFFFF);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.drawImage(BaseCanvas.loadImage("w_41.png"), 60, 14, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(BaseCanvas.loadImage("an_1.png"), GameConfig.screenWidth - BaseCanvas.loadImage("an_1.png").getWidth(), GameConfig.screenHeight - BaseCanvas.loadImage("an_1.png").getHeight() - 10, 20);
            graphics.drawImage(BaseCanvas.loadImage("an_2.png"), 40, 70, 20);
            // The icon beside the toggle shows the current GameConfig.musicOn value.
            if (!GameConfig.musicOn) {
                graphics.drawImage(BaseCanvas.loadImage("sy_2.png"), 45 + BaseCanvas.loadImage("an_2.png").getWidth(), 70, 20);
            } else {
                graphics.drawImage(BaseCanvas.loadImage("sy_1.png"), 45 + BaseCanvas.loadImage("an_2.png").getWidth(), 70, 20);
            }
        }
        if (state == 3) {
            graphics.setColor(0xFFFFFF);
            graphics.setFont(font);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.drawImage(BaseCanvas.loadImage("wz11_1.png"), 60, 14, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(BaseCanvas.loadImage("an_1.png"), GameConfig.screenWidth - BaseCanvas.loadImage("an_1.png").getWidth(), GameConfig.screenHeight - BaseCanvas.loadImage("an_1.png").getHeight() - 10, 20);
            graphics.setFont(font);
            // Clipping to the text box hides characters scrolled above or below it by scrollY.
            graphics.setClip(textArea[0], textArea[1], textArea[2], textArea[3]);
            int i = 0;
            int x = textArea[0];
            int y = textArea[1];
            // Typewriter output of the about text; '#' starts a new line
            while (i < revealCount) {
                char ch;
                // A '#' or a pen position past textArea[2] sends the pen back to the left edge,
                // one line lower.
                if ((ch = aboutText.charAt(i)) == '#') {

                    x = textArea[0];
                    y += lineHeight;

                } else if (x > textArea[2]) {

                    x = textArea[0];
                    y += lineHeight;
                }

                // On '#', the character after it is drawn instead and the loop skips both. After
                // the second increment, charAt(i - 1) is that drawn character, so x advances by
                // its width rather than by the width of '#'.
                if (ch == '#') {

                    graphics.drawChar(aboutText.charAt(i + 1), x, y - scrollY, 20);
                    ++i;
                } else {

                    graphics.drawChar(ch, x, y - scrollY, 20);
                }

                ++i;

                if (ch == '#') {
                    x += font.charWidth(aboutText.charAt(i - 1));
                } else {
                    x += font.charWidth(ch);
                }
            }

            System.out.println("countHang" + 0);
        }
        if (state == 10 || state == 11) {
            // Steps 1 to 3 advance here on each frame, so the two sends and their counting happen
            // as frames are drawn, not on key presses.
            switch (smsStep) {
                case 0:
                    showMessage("灵动星上最强的战士带着一群小怪兽的保卫之战，我知道你就是英雄，是否想继续你的英雄传奇？点击确定激活游戏，只需信息费共计4元，需发送2条短信，信息费每条2元/条（不含通讯费）。继续点播开始享受服务，返回则不扣费。客服电话：4000000000。");
                    break;
                case 1:
                    showMessage("已经发送第1条短信，还需发送1条扣费短信。请点击确认发送第2条。");
                    // The first send happened in keyPressed. On success the saved gk_jh counter
                    // goes up by one and step 2 sends the second message; on failure the flow
                    // jumps to step 9.
                    if (smsStatus == 1) {
                        smsStep = 2;
                        smsStatus = 0;
                        MainMID.store.write("gk_jh", String.valueOf(Integer.parseInt(MainMID.store.read("gk_jh")[0]) + 1));
                        MainMID.store.save();
                    } else if (smsStatus == 2) {
                        smsStep = 9;
                    }
                    break;
                case 2:
                    // The step moves on before send() runs, so the next frame waits at step 3
                    // instead of sending again.
                    smsStep = 3;
                    if (smsSender.send()) {
                        smsStatus = 1;
                    } else {
                        smsStatus = 2;
                    }
                    break;
                case 3:
                    if (smsStatus == 1) {
                        smsStatus = 0;
                        smsStep = 4;
                        // The second success raises gk_jh again. Starting from 0, two successes
                        // bring it to 2, the value at which the menu stops asking for activation.
                        MainMID.store.write("gk_jh", String.valueOf(Integer.parseInt(MainMID.store.read("gk_jh")[0]) + 1));
                        MainMID.store.save();
                    } else if (smsStatus == 2) {
                        smsStep = 9;
                    }
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    showMessage("激活游戏成功．．．");
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                    showMessage("激活游戏失败．．．");
                    break;
            }

        }
        if (state == 4) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.drawImage(BaseCanvas.loadImage("ms.png"), 120, 26, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(BaseCanvas.loadImage("an_3.png"), 0, GameConfig.screenHeight - 11, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(BaseCanvas.loadImage("an_1.png"), GameConfig.screenWidth, GameConfig.screenHeight - 11, Graphics.BOTTOM | Graphics.RIGHT);
            // Y positions of the two choices, both centred horizontally.
            int[] optionY = {120, 160};

            if (option == 0) {
                graphics.drawImage(BaseCanvas.loadImage("ms_1.png"), GameConfig.screenWidth / 2, optionY[0], Graphics.HCENTER | Graphics.VCENTER);
            } else {
                graphics.drawImage(BaseCanvas.loadImage("ms_11.png"), GameConfig.screenWidth / 2, optionY[0], Graphics.HCENTER | Graphics.VCENTER);
            }

            if (option == 1) {
                graphics.drawImage(BaseCanvas.loadImage("ms_2.png"), GameConfig.screenWidth / 2, optionY[1], Graphics.HCENTER | Graphics.VCENTER);
            } else {
                graphics.drawImage(BaseCanvas.loadImage("ms_21.png"), GameConfig.screenWidth / 2, optionY[1], Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        if (state == 5) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.drawImage(BaseCanvas.loadImage("tishi.png"), GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(BaseCanvas.loadImage("an_3.png"), 0, GameConfig.screenHeight - 11, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(BaseCanvas.loadImage("tg.png"), GameConfig.screenWidth, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        }
        // Runs for every state and never resets, so the about text is already complete when state
        // 3 is opened after enough frames.
        if (++revealCount > aboutText.length()) {
            revealCount = aboutText.length();
        }
    }

    public final void keyPressed(int keyCode) {

        if (state == 0) {
            // Selection wraps around at both ends.
            if (canvas.getGameAction(keyCode) == Canvas.DOWN) {
                ++selected;
                if (selected > this.buttonRects.length - 1) {
                    selected = 0;
                }
            }
            if (canvas.getGameAction(keyCode) == Canvas.UP) {
                this.selected--;
                if (this.selected < 0) {
                    this.selected = this.buttonRects.length - 1;
                }
            }
            if (canvas.getGameAction(keyCode) == Canvas.FIRE) {
                // Index 0 starts a new game, 1 continues, 2 to 4 open the help, sound and about
                // screens, and 5 quits.
                if (this.selected == 0) {

                    // Option 0 on screen 4 plays the campaign; any other option plays the battle's
                    // fixed waves.
                    if (keyCode == -21 || canvas.getGameAction(keyCode) == Canvas.FIRE) {
                        if (option == 0) {
                            GameConfig.campaignMode = true;
                        } else {
                            GameConfig.campaignMode = false;
                        }

                        GameConfig.newGame = true;

                        // New game: reset the saved progress
                        MainMID.store.write("g0_g", "0");
                        MainMID.store.write("g1_g", "0");
                        MainMID.store.write("g2_g", "0");
                        MainMID.store.write("g3_g", "0");
                        MainMID.store.write("g4_g", "0");
                        MainMID.store.write("g5_g", "0");
                        MainMID.store.write("g6_g", "0");
                        MainMID.store.write("g7_g", "0");
                        MainMID.store.write("g8_g", "0");
                        MainMID.store.write("g9_g", "0");
                        MainMID.store.write("mj_m_jh", "0");
                        MainMID.store.write("exp", "0");
                        MainMID.store.write("b_money", "0");
                        MainMID.store.write("gk_curr", "0");
                        MainMID.store.write("mj_zc_m", "0");
                        MainMID.store.write("fys", "6");
                        MainMID.store.save();

                        // A gk_jh value of 2 or more means both activation messages were counted.
                        // Otherwise state 10 shows the activation prompt.
                        if (Integer.parseInt(MainMID.store.read("gk_jh")[0]) >= 2) {
                            if (Integer.parseInt(MainMID.store.read("gk_curr")[0]) == 0) {
                                GeometryUtil.startNewGame(graphics, canvas);
                            } else {
                                GeometryUtil.continueGame(graphics, canvas);
                            }
                        } else {
                            state = 10;
                        }
                        return;
                    }
                } else {
                    if (this.selected == 1) {
                        // Continuing needs the same activation count; state 11 marks the prompt as
                        // entered from continue.
                        if (Integer.parseInt(MainMID.store.read("gk_jh")[0]) >= 2) {
                            GameConfig.newGame = false;
                            GeometryUtil.continueGame(graphics, canvas);
                        } else {
                            state = 11;
                        }
                        return;
                    } else if (selected == 2) {
                        state = 1;
                        return;
                    } else if (selected == 3) {
                        state = 2;
                        return;
                    } else if (selected == 4) {
                        state = 3;
                        return;
                    } else if (selected == 5) {
                        // Frees the loaded resources, stops the canvas and the music player, then
                        // exits the MIDlet, in that order.
                        Resources.release();
                        canvas.stop();
                        SoundManager.player.stop();
                        canvas.midlet.quit();
                        return;

                    }
                }
            }
        } else if (state == 1) {
            // Scrolls one line per press, clamped to the range 0 to maxScroll.
            if (canvas.getGameAction(keyCode) == Canvas.DOWN) {
                ++scrollTop;
                if (scrollTop > maxScroll) {
                    scrollTop = maxScroll;
                }
            }
            if (canvas.getGameAction(keyCode) == Canvas.UP) {
                --scrollTop;
                if (scrollTop < 0) {
                    scrollTop = 0;
                }
            }
            // Key code -22 acts as back on these screens and returns to the main menu.
            if (keyCode == -22) {
                state = 0;
                return;
            }
        } else if (state == 2) {
            if (keyCode == -22) {
                state = 0;
            }
            if (canvas.getGameAction(keyCode) == Canvas.FIRE) {

                // Turning music on always restarts track 0 from the player; turning it off only
                // stops it.
                GameConfig.musicOn = !GameConfig.musicOn;
                if (!GameConfig.musicOn) {
                    SoundManager.player.stop();
                }
                if (GameConfig.musicOn) {
                    GameConfig.musicTrack = 0;
                    SoundManager.player.setMode(GameConfig.musicTrack);
                    SoundManager.player.start();
                }
            }
            return;
        } else if (state == 3) {
            if (canvas.getGameAction(keyCode) == Canvas.DOWN) {
                // Limit of seven lines. For example, a 14 px line height caps scrollY at 98.
                scrollY += lineHeight;
                if (scrollY > 7 * lineHeight) {
                    scrollY = 7 * lineHeight;
                }

                System.out.println("curr_Move1:" + 0 + "all_Move1:" + 0);
            }

            if (canvas.getGameAction(keyCode) == Canvas.UP) {
                scrollY -= lineHeight;
                if (scrollY < 0) {
                    scrollY = 0;
                }
            }
            if (keyCode == -22) {
                state = 0;
                return;
            }
        } else if (state == 4) {
            // The two choices wrap: DOWN from 1 goes to 0, and UP from 0 goes to 1.
            if (canvas.getGameAction(keyCode) == Canvas.DOWN) {
                ++option;
                if (option > 1) {
                    option = 0;
                }
            }
            if (canvas.getGameAction(keyCode) == Canvas.UP) {
                --option;
                if (option < 0) {
                    option = 1;
                }
            }
            if (keyCode == -22) {
                state = 0;
                return;
            }
        } else if (state == 5) {
            // On this prompt -21 starts a new game and -22 continues.
            if (keyCode == -21) {
                GeometryUtil.startNewGame(graphics, canvas);
            }
            if (keyCode == -22) {
                GeometryUtil.continueGame(graphics, canvas);
                return;
            }
        } else if (state == 10 || state == 11) {
            // Activation screens, entered from new game (10) or continue (11)
            if (smsStep == 0 && keyCode == -22) {
                // Backing out of the prompt restarts the music if it is enabled and returns to the
                // menu. No message is sent.
                if (GameConfig.musicOn) {
                    GameConfig.musicTrack = 0;
                    SoundManager.player.setMode(GameConfig.musicTrack);
                    SoundManager.player.start();
                }
                state = 0;
            } else if (smsStep == 0 && keyCode == -21) {
                // Confirming moves to step 1 and sends the first message at once. The sender is
                // created on first use and reused after that. drawFrame then reads smsStatus.
                smsStep = 1;
                if (smsSender == null) {
                    smsSender = new SmsSender(canvas.midlet);
                }
                if (smsSender.send()) {
                    smsStatus = 1;
                } else {
                    smsStatus = 2;
                }
            }
            // After success, state 10 waits for -21, then starts or continues the game depending
            // on gk_curr. State -1 matches no branch here afterwards.
            if (smsStep == 4 && state == 10 && keyCode == -21) {
                if (Integer.parseInt(MainMID.store.read("gk_curr")[0]) == 0) {
                    GeometryUtil.startNewGame(graphics, canvas);
                } else {
                    GeometryUtil.continueGame(graphics, canvas);
                }
                state = -1;
            }
            // Success entered from continue resumes the game on any key press.
            if (smsStep == 4 && state == 11) {
                GameConfig.newGame = false;
                GeometryUtil.continueGame(graphics, canvas);
            }
            // After a failure any key resets the flow to step 0 and returns to the menu.
            if (smsStep == 9) {
                smsStep = 0;
                state = 0;
            }
        }
    }

    @Override
    public final void keyReleased(int keyCode) {
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void pointerPressed(int x, int y) {
        // A touch acts as the key of its region: up, down, fire and the two soft keys.
        int[] keys = getTouchedKeys(x, y);
        int[] codes = {canvas.getKeyCode(Canvas.UP), canvas.getKeyCode(Canvas.DOWN), 0, 0, 0, canvas.getKeyCode(Canvas.FIRE), 0, -22, -21};
        for (int i = 0; i < keys.length; i++) {
            if (codes[keys[i]] != 0) {
                keyPressed(codes[keys[i]]);
            }
        }
    }

    @Override
    public final void pointerReleased(int x, int y) {
    }

    private void showMessage(String msg) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int[] messageRect = new int[4];
        messageRect[0] = 10;
        messageRect[1] = 10;
        // Used as the box width in the wrap calculation below, while the box itself starts at x =
        // 10.
        messageRect[2] = GameConfig.screenWidth - 10;
        messageRect[3] = GameConfig.screenHeight - 20;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Wraps by a fixed character count from one reference glyph width, just as the constructor
        // does.
        int charsWidth = font.charsWidth("御".toCharArray(), 0, "御".toCharArray().length);
        int maxLineChars = messageRect[2] / charsWidth;
        // Ceiling of length over line width. For example, 50 characters at 13 per line gives 3
        // full lines, and since 39 is less than 50 a fourth line holds the last 11. An empty
        // message gives no lines.
        int lineCount = msg.length() / maxLineChars;
        if (lineCount * maxLineChars < msg.length()) {
            lineCount += 1;
        }
        String[] messageLines = new String[lineCount];
        for (int j = 0; j < messageLines.length; j++) {
            if (j == messageLines.length - 1) {
                messageLines[j] = msg.substring(j * maxLineChars);
            } else {
                messageLines[j] = msg.substring(j * maxLineChars, (j + 1) * maxLineChars);
            }
        }
        graphics.setFont(font);
        graphics.setColor(0xFFFFFF);
        graphics.setClip(messageRect[0], messageRect[1], messageRect[2], messageRect[3]);
        for (int k = 0; k < messageLines.length; k++) {
            graphics.drawString(messageLines[k], messageRect[0], messageRect[1] + (k * font.getHeight()) + msgOffset, Graphics.LEFT | Graphics.TOP);
        }
        // Scroll the text up every other frame and wrap around at the end
        if (frameCount % 2 == 0) {
            msgOffset -= 2;
        }
        frameCount++;
        // Resets once the scroll passes the line count minus the rows that fit. With 10 rows and
        // 15 lines, it resets when |msgOffset| reaches 70 at a 14 px font. A message shorter than
        // the box makes the right side negative, so it resets every frame and the text stays
        // still.
        if (Math.abs(msgOffset) / font.getHeight() + 1 > messageLines.length - (messageRect[3] / font.getHeight())) {
            msgOffset = 0;
        }
        // The soft-key images depend on the step: step 0 shows both corners, and steps 3, 4 and 9
        // show only the left one.
        if (smsStep == 0) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.drawImage(BaseCanvas.loadImage("an_3.png"), 0, GameConfig.screenHeight - 11, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(BaseCanvas.loadImage("an_1.png"), GameConfig.screenWidth, GameConfig.screenHeight - 11, Graphics.BOTTOM | Graphics.RIGHT);
        }
        if (smsStep == 3) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.drawImage(BaseCanvas.loadImage("an_3.png"), 0, GameConfig.screenHeight - 11, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (smsStep == 4) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.drawImage(BaseCanvas.loadImage("an_3.png"), 0, GameConfig.screenHeight - 11, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (smsStep == 9) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.drawImage(BaseCanvas.loadImage("an_3.png"), 0, GameConfig.screenHeight - 11, Graphics.BOTTOM | Graphics.LEFT);
        }
    }
}
