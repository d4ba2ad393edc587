/*
 * Helpers for building OpenGL ES 2.0 shader programs and reading shader text from assets.
 * createProgram compiles both stages through loadShader and links them, returning 0 for any
 * failure, so callers must check the result. readAssetFile opens an asset and hands the stream to
 * readStream, where null stands for any read failure. checkGlError turns a pending GL error into
 * an exception.
 */
package com.miritix.camera.android.filter.shader;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShaderUtils {
    private static final String TAG = "ShaderUtils";

    public static void checkGlError(String op) {
        int error;
        // The throw ends the loop on its first pass, so one call reports only the first pending
        // error.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    public static int createProgram(String vertexSource, String fragmentSource) {
        // 加载顶点着色器
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER,
                vertexSource);
        // A failed vertex stage returns here with nothing created to delete.
        if (vertexShader == 0) {
            return 0;
        }
        // 加载片元着色器
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER,
                fragmentSource);
        if (pixelShader == 0) {
            // The compiled vertex shader is deleted so that a failed fragment stage leaves no
            // shader behind.
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        // 创建程序
        int program = GLES20.glCreateProgram();
        // 若程序创建成功则向程序中加入顶点着色器与片元着色器
        if (program != 0) {
            // 向程序中加入顶点着色器
            GLES20.glAttachShader(program, vertexShader);
            // 向程序中加入片元着色器
            GLES20.glAttachShader(program, pixelShader);
            // 链接程序
            GLES20.glLinkProgram(program);
            // 存放链接状态的数组
            int[] linkStatus = new int[1];
            // 获取program的链接情况，GL_LINK_STATUS为链接
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS,
                    linkStatus, 0);
            // 若链接失败则报错并删除程序
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e(TAG, "Could not link program: ");
                Log.e(TAG, GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
            // Runs whether linking worked or not. GL keeps attached shaders until their program is
            // deleted, so this only flags them for deletion.
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(pixelShader);
        }
        return program;
    }

    /**
     * 加载shader
     *
     * @param shaderType shader的类型 GLES20.GL_VERTEX_SHADER（顶点） GLES20
     *                   .GL_FRAGMENT_SHADER（片元）
     * @param source     shader的脚本字符串
     */
    public static int loadShader(int shaderType, String source) {
        // 创建一个新shader
        int shader = GLES20.glCreateShader(shaderType);
        // 若创建成功则加载shader
        if (shader != 0) {
            // 加载shader的源代码
            GLES20.glShaderSource(shader, source);
            // 编译shader
            GLES20.glCompileShader(shader);
            // 存放编译状态的数组
            int[] compiled = new int[1];
            // 获取Shader的编译情况
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS,
                    compiled, 0);
            // 若编译失败则显示错误日志并删除此shader
            if (compiled[0] == 0) {
                Log.e(TAG, "Could not compile shader " + shaderType
                        + ":");
                Log.e(TAG, GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        // 0 stands for both a creation failure and a compile failure, and createProgram checks for
        // it after each stage.
        return shader;
    }

    public static String readAssetFile(Context context, String fileName) {
        InputStream is = null;
        try {
            is = context.getResources().getAssets().open(fileName);
        } catch (IOException e) {
            // The error is only printed; is stays null, and readStream turns that into a null
            // result.
            e.printStackTrace();
        }
        return readStream(is);
    }

    private static String readStream(InputStream is) {
        if (is == null) {
            return null;
        }
        String nextLine;
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        try {
            while ((nextLine = reader.readLine()) != null) {
                // Each line, the last included, is followed by \n, so \r\n line endings come back
                // as \n.
                stringBuilder.append(nextLine);
                stringBuilder.append("\n");
            }
            // Only reached on success; an IOException returns null instead.
            reader.close();
            return stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
