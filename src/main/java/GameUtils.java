/*
 * Holds the game's shared static helpers: a bank of prefetched AMR sound players, resource
 * readers, small integer math, per-pixel image filters, and text and line-intersection helpers.
 * The single instance is created when the class is first used, and its constructor tries to load
 * every sound track into the players vector. The play, switch and stop methods then work on that
 * vector through currentTrack and soundEnabled. releasePlayers tears the vector down and sets it
 * to null. Each image filter copies the image's ARGB pixels into an array, rewrites them in place
 * and builds a new image with alpha, so the source image is not changed.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// 游戏工具类 - 音频、资源读取、图形操作等工具方法
public class GameUtils {
    /**
     * Created during class initialisation, so the first use of any GameUtils member runs the
     * constructor and loads the sound players before anything else happens.
     */
    static final GameUtils instance = new GameUtils();
    /**
     * One generator shared by randomInRange and randomBelow.
     */
    static Random random = new Random();
    /**
     * Players in track order: slot i holds the player for s(i+1).amr, or null if it could not be
     * created; the vector itself is null after releasePlayers.
     */
    static Vector players;
    /**
     * Read by playTrack and switchTrack, which do nothing while it is false; MenuScreen's sound
     * screen sets it.
     */
    static boolean soundEnabled = true;
    /**
     * Index into players of the last track started; all three playback methods read it to find the
     * player that may still be running.
     */
    static int currentTrack;

    private GameUtils() {
        String[] fileNames = {
            "s1.amr", "s2.amr", "s3.amr", "s4.amr", "s5.amr", "s6.amr",
            "s7.amr", "s8.amr", "s9.amr", "s10.amr", "s11.amr", "s12.amr",
            "s13.amr", "s14.amr", "s15.amr", "s16.amr", "s17.amr", "s18.amr"
        };
        
        players = new Vector();
        
        for (int i = 0; i < fileNames.length; i++) {
            Player player = null;
            InputStream resourceAsStream = this.getClass().getResourceAsStream(fileNames[i]);
            try {
                // Each player is realized and prefetched here, so a later start() begins from the
                // PREFETCHED state.
                player = Manager.createPlayer(resourceAsStream, "audio/amr");
                player.realize();
                player.prefetch();
                VolumeControl control = (VolumeControl)((Controllable)player).getControl("javax.microedition.media.control.VolumeControl");
                // Level 50 on the VolumeControl scale of 0 to 100.
                control.setLevel(50);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Added even when null, so each track keeps index i for file number i+1; callers must
            // pass indexes 0 to 17 or elementAt throws.
            players.addElement(player);
        }
    }

    // 读取资源文件为字节数组
    public byte[] readResource(String path) {
        byte[] result = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream;
            InputStream stream = this.getClass().getResourceAsStream(path);
            byteArrayOutputStream = new ByteArrayOutputStream();
            // Copies one byte at a time until read() returns -1 at end of stream.
            for (int i = stream.read(); i >= 0; i = stream.read()) {
                byteArrayOutputStream.write(i);
            }
            stream.close();
            result = byteArrayOutputStream.toByteArray();
        } catch (Exception ex) {}
        return result;
    }

    // 读取文本资源文件（每两个字节组成一个小端序字符）
    public static final String readTextResource(String path) {
        InputStream inputStream = null;
        byte[] buffer = new byte[1024];
        String content = "";
        
        try {
            inputStream = instance.getClass().getResourceAsStream(path);
            int count;
            // Decodes the file as UTF-16 little-endian, one buffer of up to 1024 bytes at a time,
            // appending each decoded chunk to content.
            while ((count = inputStream.read(buffer)) != -1) {
                // A read that ends inside a character takes its second byte too.
                if (count % 2 == 1) buffer[count++] = (byte)inputStream.read();
                StringBuffer stringBuffer = new StringBuffer("");
                // The odd-count step above can write at index count because an odd count is at
                // most 1023, inside the 1024-byte buffer.
                int i = 0;
                while (i < count) {
                    // Java bytes are signed, so 256 is added to negatives to get 0 to 255; for
                    // example low byte 0x41 and high byte 0x00 give char 65, and a stored -1
                    // becomes 255.
                    int lowByte = buffer[i++];
                    if (lowByte < 0) lowByte += 256;
                    int highByte = buffer[i++];
                    if (highByte < 0) highByte += 256;
                    stringBuffer.append((char)(lowByte + (highByte << 8)));
                }
                buffer = new byte[1024];
                content = new StringBuffer().append(content).append(stringBuffer.toString()).toString();
            }
            inputStream.close();
            inputStream = null;
        } catch (IOException ex) {
            ex.printStackTrace();
            inputStream = null;
        } catch (Throwable th) {
            inputStream = null;
            throw th;
        }
        return content;
    }

    // 生成指定范围内的随机数
    public static final int randomInRange(int min, int max) {
        // nextInt() may be negative, so the remainder lies between -(max-min-1) and max-min-1 and
        // its magnitude is used; with min 3 and max 8 the remainder is in -4..4 and the result in
        // 3..7, so max itself never comes back. When max equals min the remainder divides by zero
        // and throws ArithmeticException.
        int result = (int)(random.nextInt() % (max - min));
        if (result >= 0) {
            return result + min;
        }
        return -result + min;
    }

    // 生成绝对值小于指定值的随机数（可能为负）
    public static final int randomBelow(int max) {
        // The remainder keeps the sign of nextInt(), so randomBelow(5) returns values from -4 to
        // 4.
        return (int)(random.nextInt() % max);
    }

    // 计算整数的平方根
    public static final int integerSqrt(int value) {
        int precision = 10;
        // Newton's iteration from a first guess of (value/2 + 2)/2. For 100: guess 26, then
        // (26+3)/2 = 14, then (14+7)/2 = 10, then (10+10)/2 = 10 with change 0, so 10 is returned.
        // For 0 the guess 1 drops to 0 with change 1, and the result is 0.
        int guess = (int)((value / 2 + 2) / 2);
        int lastGuess = guess;
        
        // The loop ends once two successive guesses differ by at most 1 in either direction.
        while ((precision > 1) || (precision < -1)) {
            int newGuess = (int)((lastGuess + value / lastGuess) / 2);
            precision = (int)(lastGuess - newGuess);
            lastGuess = newGuess;
        }
        return lastGuess;
    }

    // 播放指定音轨
    static void playTrack(int trackIndex) {
        if (!soundEnabled) return;
        
        Player currentPlayer = (Player)players.elementAt(currentTrack);
        // A new track starts only when nothing is playing, so a running track is not interrupted
        // and currentTrack stays on it; a null slot counts as not playing.
        if (currentPlayer == null || currentPlayer.getState() != Player.STARTED) {
            currentTrack = trackIndex;
            Player newPlayer = (Player)players.elementAt(currentTrack);
            try {
                // For a track that failed to load, newPlayer is null and the NullPointerException
                // is swallowed here, so that track is silent.
                newPlayer.start();
            } catch (Exception ex) {}
        }
    }

    // 切换到指定音轨
    static void switchTrack(int trackIndex) {
        if (!soundEnabled) return;
        
        Player currentPlayer = (Player)players.elementAt(currentTrack);
        // Unlike playTrack, this interrupts the running track, stopping and deallocating it before
        // the new one starts.
        if (currentPlayer != null && currentPlayer.getState() == Player.STARTED) {
            try {
                currentPlayer.stop();
                currentPlayer.deallocate();
            } catch (Exception ex) {}
        }
        currentTrack = trackIndex;
        Player newPlayer = (Player)players.elementAt(currentTrack);
        try {
            // start() on a deallocated, REALIZED player prefetches it again implicitly, so
            // switching back to an earlier track still plays.
            newPlayer.start();
        } catch (Exception ex) {}
    }

    // 停止当前播放的音轨
    static void stopCurrentTrack() {
        if (players == null) return; // released on exit, when hideNotify still calls this
        Player currentPlayer = (Player)players.elementAt(currentTrack);
        // Only a STARTED player is stopped; currentTrack keeps its value, so a later playTrack
        // checks the same slot.
        if (currentPlayer != null && currentPlayer.getState() == Player.STARTED) {
            try {
                currentPlayer.stop();
                currentPlayer.deallocate();
            } catch (Exception ex) {}
        }
    }

    // 释放音频播放器资源
    static void releasePlayers() {
        if (players == null) return;
        
        for (int i = 0; i < players.size(); i++) {
            Player player = (Player)players.elementAt(i);
            if (player == null) continue; // a track that could not be made
            try {
                if (player.getState() == Player.STARTED) {
                    player.stop();
                }
            } catch (Exception ex) {}
            // deallocate moves a PREFETCHED player back to REALIZED, so the next test closes it
            // too; players already REALIZED or UNREALIZED are closed directly.
            if (player.getState() == Player.PREFETCHED) {
                player.deallocate();
            }
            if ((player.getState() == Player.REALIZED) ||
                (player.getState() == Player.UNREALIZED)) {
                player.close();
            }
            player = null;
        }
        players.removeAllElements();
        // With players null, both stopCurrentTrack and releasePlayers return at once.
        players = null;
    }

    // 创建区域映射表
    static int[][] createRegionMap(int[][] regions, int height, int width, int unused1, int unused2)
    {
        int[][] map = new int[height][width];
        int defaultValue = 0;
        
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                map[y][x] = defaultValue;
            }
        }
        
        // Each region is {minX, minY, maxX, maxY} with both ends inclusive, and the map is indexed
        // [y][x]. For example, {2, 1, 3, 2} sets map[1][2], map[1][3], map[2][2] and map[2][3] to
        // 1. A region reaching outside height by width throws ArrayIndexOutOfBoundsException.
        // Overlapping regions simply set 1 again.
        for (int i = 0; i < regions.length; i++) {
            int minX = regions[i][0];
            int minY = regions[i][1];
            int maxX = regions[i][2];
            int maxY = regions[i][3];
            
            for (int y = minY; y <= maxY; y++) {
                for (int x = minX; x <= maxX; x++) {
                    map[y][x] = 1;
                }
            }
        }
        return map;
    }

    // 重新着色图像 - 改变图像的颜色并调整透明度
    static Image recolorImage(Image sourceImage, int targetColor, int brightnessThreshold, int opacityThreshold)
    {
        int pixelColor = 0;
        int width = sourceImage.getWidth();
        int height = sourceImage.getHeight();
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        
        sourceImage.getRGB(pixels, 0, width, 0, 0, width, height);
        
        int i = 0;
        while (i < pixelCount) {
            pixelColor = pixels[i];
            pixelColor &= 0xffffff;
            // Only the low byte of each pixel is read as brightness, so the other two colour bytes
            // of the source play no part.
            int brightness = pixelColor & 255;
            brightness -= brightnessThreshold;
            // Low byte 200 with brightnessThreshold 60 gives alpha 140; any value below
            // opacityThreshold becomes 0, which with opacityThreshold 0 also clears negative
            // results.
            if (brightness < opacityThreshold) {
                brightness = 0;
            }
            // Every pixel takes targetColor's RGB, giving a flat silhouette whose alpha follows
            // source brightness; any alpha bits already in targetColor are ORed into every pixel.
            pixels[i] = targetColor | brightness << 24;
            i++;
        }
        
        return Image.createRGBImage(pixels, width, height, true);
    }

    // 染色图像 - 将图像染成指定颜色
    static Image tintImage(Image sourceImage, int targetColor, int brightnessThreshold, int opacityThreshold)
    {
        int pixelColor = 0;
        int width = sourceImage.getWidth();
        int height = sourceImage.getHeight();
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        
        sourceImage.getRGB(pixels, 0, width, 0, 0, width, height);
        
        int i = 0;
        // The channel names do not match byte positions: redChannel is the low byte, and the
        // arithmetic below still keeps each target byte in its own position in the output.
        int redChannel = targetColor & 255;
        int greenChannel = targetColor >> 8 & 255;
        int blueChannel = targetColor >> 16 & 255;
        
        while (i < pixelCount) {
            pixelColor = pixels[i];
            pixelColor &= 0xffffff;
            int brightness = pixelColor & 255;
            brightness -= brightnessThreshold;
            // Pixels that fall below opacityThreshold become 0, which is fully transparent.
            if (brightness < opacityThreshold) {
                pixels[i] = 0;
            } else {
                // Each output byte is brightness - c * brightness / 255 + c for target byte c,
                // running from c at brightness 0 to 255 at brightness 255. With target low byte
                // 255 and brightness 100, that byte stays 255 and zero target bytes become 100.
                int newRed = brightness - blueChannel * brightness / 255 + blueChannel;
                int newGreen = brightness - greenChannel * brightness / 255 + greenChannel;
                int newBlue = brightness - redChannel * brightness / 255 + redChannel;
                // The alpha of the output pixel is the shifted brightness itself.
                pixels[i] = newBlue + (newGreen << 8) + (newRed << 16) | brightness << 24;
            }
            i++;
        }
        
        return Image.createRGBImage(pixels, width, height, true);
    }

    // 应用颜色渐变 - 根据亮度值在两个颜色之间进行插值
    static Image applyColorRamp(Image sourceImage, int baseColor, int alpha)
    {
        int pixelColor = 0;
        int width = sourceImage.getWidth();
        int height = sourceImage.getHeight();
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        
        sourceImage.getRGB(pixels, 0, width, 0, 0, width, height);
        
        int i = 0;
        int baseRed = baseColor & 255;
        int baseGreen = baseColor >> 8 & 255;
        int baseBlue = baseColor >> 16 & 255;
        
        while (i < pixelCount) {
            pixelColor = pixels[i];
            pixelColor &= 0xffffff;
            int brightness = pixelColor & 255;
            
            // Low bytes 0 and 255 both give a fully transparent pixel.
            if (brightness != 255 && brightness != 0) {
                // At exactly 127 the pixel is baseColor with the given alpha.
                if (brightness == 127) {
                    pixels[i] = baseRed + (baseGreen << 8) + (baseBlue << 16) | alpha << 24;
                } else if (brightness < 127) {
                    // Below 127 each base byte is scaled toward black and keeps its byte position.
                    // For base 0x204080 and brightness 63: low 128*63/127 = 63, middle 64*63/127 =
                    // 31, high 32*63/127 = 15.
                    int red = baseBlue * brightness / 127;
                    int green = baseGreen * brightness / 127;
                    int blue = baseRed * brightness / 127;
                    pixels[i] = blue + (green << 8) + (red << 16) | alpha << 24;
                } else if (brightness > 127) {
                    // Above 127 each byte moves toward 255, and alpha is 255 - brightness rather
                    // than the alpha argument. For base low byte 128 and brightness 191: 128 +
                    // 64*127/128 = 191, with alpha 64.
                    int red = baseBlue + (brightness - 127) * (255 - baseBlue) / 128;
                    int green = baseGreen + (brightness - 127) * (255 - baseGreen) / 128;
                    int blue = baseRed + (brightness - 127) * (255 - baseRed) / 128;
                    pixels[i] = blue + (green << 8) + (red << 16) | 255 - brightness << 24;
                }
            } else {
                pixels[i] = 0;
            }
            i++;
        }
        
        return Image.createRGBImage(pixels, width, height, true);
    }

    // 替换不透明像素的颜色
    static Image replaceOpaquePixels(Image sourceImage, int newColor)
    {
        int width = sourceImage.getWidth();
        int height = sourceImage.getHeight();
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        
        sourceImage.getRGB(pixels, 0, width, 0, 0, width, height);
        
        int i = 0;
        while (i < pixelCount) {
            if (((pixels[i] >> 24) & 255) != 0) {
                // The shift pair keeps the low 24 bits and fills the top byte with copies of bit
                // 23. For 0xFF123456 this gives 0x00123456, so newColor is ORed onto it and its
                // own alpha bits decide the opacity when bit 23 is clear.
                pixels[i] <<= 8;
                pixels[i] >>= 8;
                pixels[i] |= newColor;
            }
            i++;
        }
        
        return Image.createRGBImage(pixels, width, height, true);
    }

    // 填充不透明像素为单色
    static Image fillOpaquePixels(Image sourceImage, int fillColor)
    {
        int width = sourceImage.getWidth();
        int height = sourceImage.getHeight();
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        
        sourceImage.getRGB(pixels, 0, width, 0, 0, width, height);
        
        int i = 0;
        while (i < pixelCount) {
            if (((pixels[i] >> 24) & 255) != 0) {
                pixels[i] <<= 8;
                pixels[i] >>= 8;
                // Any pixel with nonzero alpha becomes exactly fillColor, alpha byte included, so
                // fillColor's top byte sets the opacity; pixels with alpha 0 are left as they are.
                pixels[i] = 0 | fillColor;
            }
            i++;
        }
        
        return Image.createRGBImage(pixels, width, height, true);
    }

    // 应用平均值透明度处理
    static Image applyAlphaAverage(Image sourceImage, int alphaOffset)
    {
        int width = sourceImage.getWidth();
        int height = sourceImage.getHeight();
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        int[] rgb = new int[3];
        
        sourceImage.getRGB(pixels, 0, width, 0, 0, width, height);
        
        int i = 0;
        while (i < pixelCount) {
            if (((pixels[i] >> 24) & 255) != 0) {
                // -16777216 is 0xFF000000, opaque black, and becomes fully transparent.
                if (pixels[i] == -16777216) {
                    pixels[i] = 0;
                } else {
                    rgb = splitRgb(pixels[i] & 0xffffff);
                    pixels[i] <<= 8;
                    pixels[i] >>= 8;
                    // For channels 30, 60 and 90 the average is 60, and with alphaOffset 20 the
                    // alpha becomes 80, so brighter pixels are more opaque.
                    int average = (rgb[0] + rgb[1] + rgb[2]) / 3;
                    // + binds before << and | binds last, so alpha is (average + alphaOffset)
                    // shifted by 24; only its low eight bits survive, and a sum of 256 or more
                    // wraps.
                    pixels[i] = rgb[0] + (rgb[1] << 8) + (rgb[2] << 16) | average + alphaOffset << 24;
                }
            }
            i++;
        }
        
        return Image.createRGBImage(pixels, width, height, true);
    }

    // 反转透明度平均值处理
    static Image invertAlphaAverage(Image sourceImage, int alphaOffset)
    {
        int width = sourceImage.getWidth();
        int height = sourceImage.getHeight();
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        int[] rgb = new int[3];
        
        sourceImage.getRGB(pixels, 0, width, 0, 0, width, height);
        
        int i = 0;
        while (i < pixelCount) {
            if (((pixels[i] >> 24) & 255) != 0) {
                if (pixels[i] == -16777216) {
                    pixels[i] = 0;
                } else {
                    rgb = splitRgb(pixels[i] & 0xffffff);
                    pixels[i] <<= 8;
                    pixels[i] >>= 8;
                    // Inverted average: channels 30, 60 and 90 give 255 - 60 = 195 before
                    // alphaOffset is added, so darker pixels are more opaque.
                    int average = 255 - (rgb[0] + rgb[1] + rgb[2]) / 3;
                    pixels[i] = rgb[0] + (rgb[1] << 8) + (rgb[2] << 16) | average + alphaOffset << 24;
                }
            }
            i++;
        }
        
        return Image.createRGBImage(pixels, width, height, true);
    }

    // 分割RGB颜色值
    public static final int[] splitRgb(int colorValue)
    {
        int[] rgb = new int[3];
        // Index 0 is the low byte, 1 the middle and 2 the high; 0x112233 gives {0x33, 0x22, 0x11}.
        rgb[0] = colorValue & 255;
        rgb[1] = colorValue >> 8 & 255;
        rgb[2] = colorValue >> 16 & 255;
        return rgb;
    }

    // 替换白色像素
    static Image replaceWhitePixels(Image sourceImage, int newColor, int transform)
    {
        int width = sourceImage.getWidth();
        int height = sourceImage.getHeight();
        // A mutable image from createImage starts opaque white, so transparent parts of the source
        // come out as white too and are also replaced with newColor.
        Image tempImage = Image.createImage(width, height);
        Graphics graphics = tempImage.getGraphics();
        // The transform is applied by drawRegion into a target of the source's own width and
        // height.
        graphics.drawRegion(sourceImage, 0, 0, width, height, transform, 0, 0, Graphics.TOP | Graphics.LEFT);
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        tempImage.getRGB(pixels, 0, width, 0, 0, width, height);
        
        int i = 0;
        while (i < pixelCount) {
            // -1 is 0xFFFFFFFF, and only exact opaque white matches; near-white pixels are kept.
            if (pixels[i] == -1) {
                pixels[i] = newColor;
            }
            i++;
        }
        
        return Image.createRGBImage(pixels, width, height, true);
    }

    // 按变换绘制到宽度减一的新图像中
    static Image trimImageRight(Image sourceImage, int transform)
    {
        int width = sourceImage.getWidth() - 1;
        int height = sourceImage.getHeight();
        Image trimmedImage = Image.createImage(width, height);
        Graphics graphics = trimmedImage.getGraphics();
        // The full source width is drawn into a target one pixel narrower, so the drawing is
        // clipped and the last column of the transformed picture is lost. The result is a mutable
        // image, so uncovered areas are white. A source one pixel wide makes createImage get width
        // 0, and it throws IllegalArgumentException.
        graphics.drawRegion(sourceImage, 0, 0, width + 1, height, transform, 0, 0, Graphics.TOP | Graphics.LEFT);
        return trimmedImage;
    }

    // 加载PNG图像
    static Image loadPng(String fileName)
    {
        Image image = null;
        try {
            // The path is built as "/" + fileName + ".png", so "title" loads "/title.png"; on
            // IOException the path is printed and null is returned.
            image = Image.createImage(new StringBuffer().append("/").append(fileName).append(".png").toString());
        } catch (IOException ex) {
            System.out.println(new StringBuffer().append("/").append(fileName).append(".png").toString());
            ex.printStackTrace();
        }
        return image;
    }

    // 绘制换行文本
    static void drawWrappedText(Graphics graphics, String text, int startX, int unused, int startY, int maxWidth) {
        if (text == null) return;
        
        // wrapText splits by character count, not pixel width. Each line is drawn 14 pixels below
        // the previous one, starting at startY, the fifth argument.
        Vector lines = wrapText(text, maxWidth);
        for (int i = 0; i < lines.size(); i++) {
            graphics.drawString((String)lines.elementAt(i), startX, startY + 14 * i, Graphics.TOP | Graphics.LEFT);
        }
    }

    // 将文本按指定字符数换行
    static Vector wrapText(String text, int maxWidth) {
        Vector lines = new Vector();
        // Cuts fixed chunks of maxWidth characters: "abcdefg" with 3 gives "abc", "def", "g". An
        // empty text gives an empty vector. maxWidth must be at least 1, because 0 removes nothing
        // and the loop never ends.
        while (!text.equals("")) {
            if (text.length() > maxWidth) {
                lines.addElement(text.substring(0, maxWidth));
                text = text.substring(maxWidth);
            } else {
                lines.addElement(text);
                text = "";
            }
        }
        return lines;
    }

    // 绘制带轮廓的文字
    static void drawOutlinedString(Graphics graphics, String text, int x, int y, int anchor) {
        graphics.setColor(0, 0, 0);
        // Black copies placed 1 and 2 pixels to the left and above make a dark edge on the
        // top-left side; the yellow text is then drawn on top, and the graphics colour stays
        // yellow afterwards.
        graphics.drawString(text, x - 2, y, anchor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x, y - 2, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.setColor(255, 255, 0);
        graphics.drawString(text, x, y, anchor);
    }

    // 水平相交检测
    static int[] intersectHorizontal(int[] line, int minX, int maxX, int targetY) {
        // line is {x1, y1, x2, y2} and needs y1 <= y2, since null is returned unless targetY lies
        // in that span.
        if (targetY < line[1] || targetY > line[3]) return null;
        
        // Linear interpolation of x along the segment: line {0, 0, 30, 10} at targetY 5 gives
        // 5*30/10 + 0 = 15. A horizontal segment with y1 equal to y2 divides by zero here.
        int x = (targetY - line[1]) * (line[2] - line[0]) / (line[3] - line[1]) + line[0];
        if (x < minX || x > maxX) return null;
        
        return new int[] {x, targetY};
    }

    // 斜向相交检测
    static int[] intersectSlanted(int[] line, int minX, int maxX, int targetX) {
        // line[0] and line[1] bound the x span in either order, and a targetX outside it returns
        // null.
        if ((targetX > line[0] && targetX > line[1]) || (targetX < line[0] && targetX < line[1])) {
            return null;
        }
        
        int y = 0;
        // The slope is -2/3 when line[0] < line[1] and +2/3 otherwise, with line[2] as the offset.
        // For {0, 90, 50} at targetX 30: -60/3 + 50 = 30.
        if (line[0] < line[1]) {
            y = (int)(-2 * targetX / 3 + line[2]);
        } else {
            y = (int)(2 * targetX / 3 + line[2]);
        }
        
        // The computed y must lie strictly between minX and maxX, or null is returned.
        if (y <= minX || y >= maxX) return null;
        return new int[] {targetX, y};
    }

    // 清空向量
    static void clearVector(Vector vec) {
        // Null input is ignored; otherwise all elements are removed, and the caller keeps its
        // reference to the now empty vector.
        if (vec != null) {
            vec.removeAllElements();
            vec = null;
        }
    }

    // 颜色混合
    static int blendColors(int color1, int color2, int ratio, int total) {
        int r1 = color1 & 255;
        int g1 = color1 >> 8 & 255;
        int b1 = color1 >> 16 & 255;
        
        int r2 = color2 & 255;
        int g2 = color2 >> 8 & 255;
        int b2 = color2 >> 16 & 255;
        
        // Each byte moves ratio/total of the way from color1 to color2, so ratio 0 gives color1
        // and ratio equal to total gives color2. Low bytes 0 and 255 with ratio 1 and total 4 give
        // 63. The result has alpha 0, and a total of 0 throws ArithmeticException.
        return (r1 + (r2 - r1) * ratio / total) + 
               ((g1 + (g2 - g1) * ratio / total) << 8) + 
               ((b1 + (b2 - b1) * ratio / total) << 16);
    }

    // 淡入淡出图像
    static Image fadeImage(Image sourceImage, int intensity, int maxIntensity, int fadeType) {
        int width = sourceImage.getWidth();
        int height = sourceImage.getHeight();
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        
        sourceImage.getRGB(pixels, 0, width, 0, 0, width, height);
        
        // Only pixels with nonzero alpha change, and they come out fully opaque; fully transparent
        // pixels are left as they are.
        if (fadeType == 1) {
            // 向黑色过渡
            for (int i = 0; i < pixelCount; i++) {
                if (((pixels[i] >> 24) & 255) != 0) {
                    int r = pixels[i] & 255;
                    int g = pixels[i] >> 8 & 255;
                    int b = pixels[i] >> 16 & 255;
                    
                    // A channel of 200 with intensity 1 and maxIntensity 4 becomes 50.
                    pixels[i] = (r * intensity / maxIntensity) + 
                               ((g * intensity / maxIntensity) << 8) + 
                               ((b * intensity / maxIntensity) << 16) | 0xff000000;
                }
            }
        } else {
            // 向白色过渡
            for (int i = 0; i < pixelCount; i++) {
                if (((pixels[i] >> 24) & 255) != 0) {
                    int r = pixels[i] & 255;
                    int g = pixels[i] >> 8 & 255;
                    int b = pixels[i] >> 16 & 255;
                    
                    // A channel of 200 with intensity 1 and maxIntensity 4 becomes 200 + 55/4 =
                    // 213.
                    pixels[i] = (r + (255 - r) * intensity / maxIntensity) + 
                               ((g + (255 - g) * intensity / maxIntensity) << 8) + 
                               ((b + (255 - b) * intensity / maxIntensity) << 16) | 0xff000000;
                }
            }
        }
        
        return Image.createRGBImage(pixels, width, height, true);
    }

    // 创建淡入淡出帧数组
    static Image[] createFadeFrames(Image sourceImage, int baseColor) {
        Image[] frames = new Image[4];
        // Thresholds of 160, 60, 30 and 0 make the frames more opaque in turn. Frame 0 keeps only
        // pixels with a low byte of at least 160, at alpha up to 95, while frame 3 uses the full
        // low byte as alpha.
        frames[0] = GameUtils.tintImage(sourceImage, baseColor, 160, 0);
        frames[1] = GameUtils.tintImage(sourceImage, baseColor, 60, 0);
        frames[2] = GameUtils.tintImage(sourceImage, baseColor, 30, 0);
        frames[3] = GameUtils.tintImage(sourceImage, baseColor, 0, 0);
        return frames;
    }

    // 创建阴影帧数组
    static Image[] createShadeFrames(Image sourceImage, int baseColor) {
        Image[] frames = new Image[4];
        frames[0] = GameUtils.tintImage(sourceImage, baseColor, 160, 0);
        // Only the first frame is tinted; the other three are flat recolored silhouettes of
        // baseColor with the same threshold steps.
        frames[1] = GameUtils.recolorImage(sourceImage, baseColor, 60, 0);
        frames[2] = GameUtils.recolorImage(sourceImage, baseColor, 30, 0);
        frames[3] = GameUtils.recolorImage(sourceImage, baseColor, 0, 0);
        return frames;
    }
}
