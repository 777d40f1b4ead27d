/*
 * Builds a GLES 2.0 program from vertex and fragment shaders stored as assets. load reads name.vs
 * and name.fs, compiles each, links them and keeps the program id, and use makes that program
 * current. Each step logs, deletes what it created and returns 0 or false on failure. So load
 * reports success only for a positive linked program id.
 */
package com.lorrivel;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class ShaderProgram
{
	/**
	* This class be used to implement a shader.  The project structure requires
	* separate vs and fs files.  These should be stored in the assets folder and
	* referenced by name, sans suffix, when the load() call is made.
	*/	
	protected int programId; 
	
	
	
	public void use()
    {
      GLES20.glUseProgram(this.programId);
    }
  
    /**
     * If the sources cannot be read, programId keeps its previous value. If compiling or linking
     * fails, programId becomes 0.
     */
    public boolean load(Context context, String name)
    {
      String[] sources = new String[2];
      boolean result = false;
  
      if (loadSources(context, name, sources))
      {
        this.programId = createProgram(sources[0], sources[1]);
        if (this.programId > 0) {
          result = true;
        }
      }
      return result;
    }
  
    protected boolean loadSources(Context context, String name, String[] sources)
    {
      boolean result = false;
      try
      {
        // Each source is read to its end into a 65536-byte buffer.
        InputStream stream = context.getAssets().open(name + ".vs");
        byte[] buffer = new byte[65536];
        int i = 0;
        // Reading stops when the stream ends with -1 or the buffer is full, at which point a
        // zero-length read returns 0. Only the bytes read are copied out.
        for (int n; (n = stream.read(buffer, i, buffer.length - i)) > 0; ) i += n;
        byte[] bytes = new byte[i];
        stream.close();
        for (int j = 0; j < i; j++) {
          bytes[j] = buffer[j];
        }
        sources[0] = new String(bytes, "UTF-8");
        // Carriage returns become spaces, so CRLF sources keep only LF line breaks.
        sources[0] = sources[0].replace('\r', ' ');
  
        stream = context.getAssets().open(name + ".fs");
        buffer = new byte[65536];
        i = 0;
        for (int n; (n = stream.read(buffer, i, buffer.length - i)) > 0; ) i += n;
        bytes = new byte[i];
        stream.close();
        for (int j = 0; j < i; j++) {
          bytes[j] = buffer[j];
        }
        sources[1] = new String(bytes, "UTF-8");
        sources[1] = sources[1].replace('\r', ' ');
        result = true;
      }
      catch (IOException e)
      {
        // On a read failure the method returns false, though sources[0] may already be filled.
        e.printStackTrace();
      }
      return result;
    }
  
    protected int compileShader(int type, String source)
    {
      // Returns 0 when the shader cannot be created or fails to compile.
      int shader = GLES20.glCreateShader(type);
      if (shader != 0)
      {
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] arrayOfInt = new int[1];
        // A failed shader is deleted and 0 returned.
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, arrayOfInt, 0);
        if (arrayOfInt[0] == 0)
        {
          Log.e("Shader", "Could not compile shader " + type + ":");
          Log.e("Shader", GLES20.glGetShaderInfoLog(shader));
          GLES20.glDeleteShader(shader);
          shader = 0;
        }
      }
      return shader;
    }
  
    protected int createProgram(String vertexSource, String fragmentSource)
    {
      // Clear any pending error before building the program.
      GLES20.glGetError();
  
      int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
      if (vertexShader != 0)
      {
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader != 0)
        {
          int program = GLES20.glCreateProgram();
          if (program != 0)
          {
            GLES20.glAttachShader(program, vertexShader);
            // checkGlError throws a RuntimeException on any GL error, which is why stale errors
            // are cleared before the program is built.
            checkGlError("glAttachShader");
            GLES20.glAttachShader(program, fragmentShader);
            checkGlError("glAttachShader");
  
            GLES20.glLinkProgram(program);
            // The shaders are freed with the program, or now if the link fails.
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            int[] arrayOfInt = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, arrayOfInt, 0);
            // Link status 1 is GL_TRUE; any other value counts as a failed link.
            if (arrayOfInt[0] != 1)
            {
              Log.e("Shader", "Could not link program: ");
              Log.e("Shader", GLES20.glGetProgramInfoLog(program));
              GLES20.glDeleteProgram(program);
              program = 0;
            }
            return program;
          }
          // Program creation failed, so both shaders are freed here.
          GLES20.glDeleteShader(fragmentShader);
          GLES20.glDeleteShader(vertexShader);
          return 0;
        }
        GLES20.glDeleteShader(vertexShader);
        return 0;
      }
      return 0;
    }
  
    protected void checkGlError(String operation)
    {
      int i;
      if ((i = GLES20.glGetError()) != 0)
      {
        Log.e("Shader", operation + ": glError " + i);
        throw new RuntimeException(operation + ": glError " + i);
      }
    }

}
