/*
 * Runs shell commands and reads system properties through a singleton that the holder class
 * creates on first getInstance. execShell feeds the command to a fresh sh process, closes its
 * input, reads all output with readStream and only then waits for the process. getSystemProperty
 * calls SystemProperties.get by reflection.
 */
package com.renritec.wall.utils;

import android.annotation.SuppressLint;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

public class SystemUtils {

    public static class InstanceHolder {
        public static final SystemUtils instance = new SystemUtils();

        public static SystemUtils getInstance() {
            return instance;
        }

    }

    public static final SystemUtils getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * 执行shell命令
     *
     * @param cmd 命令
     * @return 执行结果
     */
    public String execShell(String cmd) {
        BufferedOutputStream bufferedOutputStream = null;
        BufferedInputStream bufferedInputStream = null;
        Process process = null;
        try {
            // 执行命令
            process = Runtime.getRuntime().exec("sh");
            bufferedOutputStream = new BufferedOutputStream(process.getOutputStream());
            bufferedInputStream = new BufferedInputStream(process.getInputStream());
            //写命令
            bufferedOutputStream.write(cmd.getBytes());
            bufferedOutputStream.write('\n');
            bufferedOutputStream.flush();
            // Closing stdin gives sh end of input, so it exits after the one line; readStream
            // reads until -1, which arrives only once the process closes its output.
            bufferedOutputStream.close();
            // 读完输出再等待执行完成
            String result = readStream(bufferedInputStream);
            process.waitFor();
            return result;
        } catch (Exception e) {
        } finally {
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        // Reached only after an exception, so null means failure while an empty string means the
        // command printed nothing; the finally block still closes both streams and destroys the
        // process.
        return null;
    }

    /**
     * 获取系统属性
     *
     * @param prop 属性名称
     * @return 系统属性值
     */
    public String getSystemProperty(String prop) {
        String getPropResult = null;
        try {
            // Any failure, such as the class or method being absent, is caught and yields null, as
            // does a null return value.
            @SuppressLint("PrivateApi") Object value = Class.forName("android.os.SystemProperties").getMethod("get", new Class[]{String.class}).invoke(null, prop);
            if (value != null)
                getPropResult = (String) value;
        } catch (Throwable t) {
        }
        return getPropResult;
    }

    public static String readStream(BufferedInputStream bis) {
        if (bis == null) {
            return "";
        }
        int bufferSize = 512;
        byte[] buffer = new byte[bufferSize];
        StringBuilder result = new StringBuilder();
        try {
            int readResult;
            do {
                // Loops until read returns -1 at end of stream; a read error stops the loop and
                // returns whatever was collected so far.
                readResult = bis.read(buffer);
                if (readResult > 0) {
                    result.append(new String(buffer, 0, readResult));
                }
            } while (readResult != -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
