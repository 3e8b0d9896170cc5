package ex.dev.tool.ringcontrol.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class TextUtils {

    /**
     * Settings hold on/off as ints: 1 is on, any other value is off.
     */
    public static boolean isEnable(int value) {
        return value == 1;
    }

    /**
     * Reads the whole file as UTF-8 text. A read error is only printed, and what was read until
     * then is returned ("" at worst), so the result is never null.
     */
    public static String readFile(String path) {
        StringBuilder builder = new StringBuilder();
        try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            char[] buffer = new char[1024];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }
}
