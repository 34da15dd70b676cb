/*
 * Keeps the menu's state and draws it. screen chooses what paintState shows, menuIndex is the
 * highlighted main-menu entry, and difficulty, soundOff and the level list are edited on their own
 * screens. handleKey changes these values according to the current screen. enterState turns the
 * highlighted entry into the screen number it returns, and setMode goes back to the main menu.
 * Sound changes are written straight into GameUtils.soundEnabled, and saveSettings writes soundOff
 * into the third value of the stored progress.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 菜单屏幕 - 管理游戏主菜单界面和各种设置
public class MenuScreen {
    int counter = 0;
    /**
     * Indexes 2 to 8 are the previews for the main-menu entries, and setMode(6) swaps index 9 into
     * slot 2; it must be filled before screen 0 is painted.
     */
    Image[] images;
    /**
     * 0 is the main menu, 2 difficulty, 3 level select, 4 sound, 5 help and 6 about; enterState
     * sets it to menuIndex + 1.
     */
    int screen = 0;
    int width;
    int height;
    int menuIndex = 0;
    /**
     * 8 is shown as easy, 4 as normal and any other value as hard; the key handling only produces
     * 2, 4 and 8.
     */
    int difficulty = 4;
    /**
     * 0 means music on and 1 means off. A new menu shows the sound as it is now.
     */
    int soundOff = GameUtils.soundEnabled ? 0 : 1;
    /**
     * The highest menuIndex, not the number of entries: menuIndex runs from 0 to 6, so there are
     * seven entries.
     */
    int menuCount = 6;
    int mode = 5;
    int levelCount = 0;
    int selectedLevel;
    RecordStore store;

    public MenuScreen(int width, int height) {
        this.width = width;
        this.height = height;
        store = new RecordStore();
    }

    // 绘制菜单状态
    protected void paintState(Graphics graphics) {
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        
        // Screen 0 draws only its preview over whatever is already on the canvas; every other
        // screen first clears to black.
        if (screen != 0) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, width, height);
        }

        switch (screen) {
            case 0: // 主菜单
                paintPreview(graphics);
                break;
            case 2: // 难度设置
                paintDifficulty(graphics);
                break;
            case 5: // 帮助界面
                paintHelp(graphics);
                break;
            case 3: // 关卡选择
                graphics.setColor(255, 255, 0);
                if (levelCount == 0) {
                    graphics.drawString("无记录", 50, height / 2, Graphics.TOP | Graphics.LEFT);
                } else {
                    for (int i = 0; i < levelCount; i++) {
                        if (selectedLevel == i) {
                            graphics.setColor(255, 255, 255);
                        } else {
                            graphics.setColor(160, 160, 160);
                        }
                        // Rows start at y 100 and are spaced 50 apart, with the selected level in
                        // white.
                        graphics.drawString("第" + (i + 1) + "关", width / 2, 50 + (i + 1) * 50, Graphics.HCENTER | Graphics.TOP);
                    }
                }
                graphics.drawString("退出", width - 30, height - 25, Graphics.TOP | Graphics.LEFT);
                break;
            case 4: // 声音设置
                paintSound(graphics);
                break;
            case 6: // 关于界面
                paintAbout(graphics);
                break;
        }
    }

    // 绘制主菜单当前选项的图像
    public void paintPreview(Graphics graphics) {
        graphics.drawImage(images[menuIndex + 2], width / 2 - 1, 161, Graphics.HCENTER | Graphics.TOP);
    }

    // 绘制难度设置界面
    public void paintDifficulty(Graphics graphics) {
        graphics.setColor(160, 160, 160);
        graphics.drawString("简单", width / 2, height / 2 - 50, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("正常", width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("困难", width / 2, height / 2 + 50, Graphics.HCENTER | Graphics.TOP);
        
        // All three labels are drawn in grey first, then the chosen one is drawn again in white
        // over its grey copy.
        graphics.setColor(255, 255, 255);
        if (difficulty == 8) {
            graphics.drawString("简单", width / 2, height / 2 - 50, Graphics.HCENTER | Graphics.TOP);
        } else if (difficulty == 4) {
            graphics.drawString("正常", width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
        } else {
            graphics.drawString("困难", width / 2, height / 2 + 50, Graphics.HCENTER | Graphics.TOP);
        }
        graphics.drawString("退出", width - 30, height - 25, Graphics.TOP | Graphics.LEFT);
    }

    // 绘制声音设置界面
    public void paintSound(Graphics graphics) {
        graphics.setColor(160, 160, 0);
        graphics.drawString("开", 40, 80, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("关", width - 80, 80, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(255, 255, 0);
        graphics.drawString("是否开启游戏音乐:", 30, 50, Graphics.TOP | Graphics.LEFT);
        
        // Same overdraw as the difficulty screen: the current choice is drawn again in bright
        // yellow.
        if (soundOff == 0) {
            graphics.drawString("开", 40, 80, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawString("关", width - 80, 80, Graphics.TOP | Graphics.LEFT);
        }
        graphics.drawString("退出", width - 30, height - 25, Graphics.TOP | Graphics.LEFT);
    }

    // 绘制帮助界面
    public void paintHelp(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        graphics.drawString("右软键----返回主菜单", width / 2, 50, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("按钮 2----上", width / 2, 70, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("按钮 4----左", width / 2, 90, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("按钮 6----右", width / 2, 110, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("按钮 8----下", width / 2, 130, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("按钮 1----左斜跳", width / 2, 150, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("按钮 3----右斜跳", width / 2, 170, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("按钮 5----攻击", width / 2, 190, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("按钮 9----特殊计", width / 2, 210, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("双击方向键----跑", width / 2, 230, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("退出", width - 30, height - 25, Graphics.TOP | Graphics.LEFT);
    }

    // 绘制关于界面
    public void paintAbout(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        graphics.drawString("发行商：", width / 2, 4, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("示例发行方", width / 2, 24, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("开发:示例团队", width / 2, 120, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("www.studio.example", width / 2, 140, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("客服电话：000-00000000", width / 2, 240, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("E-MAIL：service@publisher.example", width / 2, 260, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("退出", width - 30, height - 25, Graphics.TOP | Graphics.LEFT);
    }

    // 处理按键输入
    public void handleKey(int keyCode) {
        if (keyCode == GameConstants.dirUp) {
            if (screen == 0) {
                menuIndex--;
                if (menuIndex < 0) {
                    menuIndex = menuCount;
                }
            } else if (screen == 2) {
                // Up doubles the value: 2 becomes 4, 4 becomes 8, and 8 becomes 16, which wraps to
                // 2.
                difficulty *= 2;
                if (difficulty > 8) {
                    difficulty = 2;
                }
            } else if (screen == 3) {
                selectedLevel--;
                if (selectedLevel < 0) {
                    selectedLevel = levelCount - 1;
                }
            }
        } else if (keyCode == GameConstants.dirDown) {
            if (screen == 0) {
                menuIndex++;
                if (menuIndex > menuCount) {
                    menuIndex = 0;
                }
            } else if (screen == 2) {
                // Down halves the value: 8 becomes 4, 4 becomes 2, and 2 becomes 1, which wraps to
                // 8.
                difficulty /= 2;
                if (difficulty < 2) {
                    difficulty = 8;
                }
            } else if (screen == 3) {
                selectedLevel++;
                if (selectedLevel > levelCount - 1) {
                    selectedLevel = 0;
                }
            }
        } else if (keyCode == GameConstants.dirRight || keyCode == GameConstants.dirLeft) {
            // Either horizontal key toggles the sound. Turning it off also stops the running track
            // at once, while turning it on starts nothing until the next playTrack or switchTrack.
            if (screen == 4) {
                if (soundOff == 1) {
                    soundOff = 0;
                    GameUtils.soundEnabled = true;
                } else {
                    soundOff = 1;
                    GameUtils.soundEnabled = false;
                    GameUtils.stopCurrentTrack();
                }
            }
        }
    }

    // 进入菜单状态
    public int enterState() {
        // menuIndex 0 to 6 maps to screens 1 to 7, and paintState only clears screens 1 and 7 to
        // black.
        screen = menuIndex + 1;

        if (screen == 3) {
            if (!store.isEmpty()) {
                // The first progress value is taken as the number of levels to list.
                levelCount = store.getProgress()[0];
            } else {
                levelCount = 0;
            }
        }
        return screen;
    }

    // 设置游戏模式
    public void setMode(int modeType) {
        menuIndex = 0;
        screen = 0;
        
        if (modeType == 5) {
            mode = 5;
        } else if (modeType == 6) {
            // Mode 6 swaps images 2 and 9, so the first menu entry shows a different preview;
            // calling it again swaps them back.
            Image temp = images[2];
            images[2] = images[9];
            images[9] = temp;
            mode = 6;
        }
    }

    // 保存设置
    public void saveSettings() {
        // The stored values are read first, so only the third value changes and the first two are
        // written back as they were.
        int[] settings = store.getProgress();
        settings[2] = soundOff;
        store.saveProgress(settings[0], settings[1], settings[2]);
    }
}
