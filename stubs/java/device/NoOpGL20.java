// Stand-in for the GL device (the OpenGL ES 2.0 driver that Android gives libGDX): the headless
// backend has no GL, so this GL20 draws nothing. Shaders always compile and link, ids and
// locations are counted up, and a framebuffer is always complete. Set it as Gdx.gl and Gdx.gl20.
package device;

import com.badlogic.gdx.graphics.GL20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class NoOpGL20 implements GL20 {
    /**
     * One counter feeds every kind of id and location, so no two handed-out values match, where GL
     * names each kind separately; the first value is 1.
     */
    private int nextId;

    public void glActiveTexture(int a0) { }
    public void glBindTexture(int a0, int a1) { }
    public void glBlendFunc(int a0, int a1) { }
    public void glClear(int a0) { }
    public void glClearColor(float a0, float a1, float a2, float a3) { }
    public void glClearDepthf(float a0) { }
    public void glClearStencil(int a0) { }
    public void glColorMask(boolean a0, boolean a1, boolean a2, boolean a3) { }
    public void glCompressedTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, Buffer a7) { }
    public void glCompressedTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, Buffer a8) { }
    public void glCopyTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7) { }
    public void glCopyTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7) { }
    public void glCullFace(int a0) { }
    public void glDeleteTextures(int a0, IntBuffer a1) { }
    public void glDeleteTexture(int a0) { }
    public void glDepthFunc(int a0) { }
    public void glDepthMask(boolean a0) { }
    public void glDepthRangef(float a0, float a1) { }
    public void glDisable(int a0) { }
    public void glDrawArrays(int a0, int a1, int a2) { }
    public void glDrawElements(int a0, int a1, int a2, Buffer a3) { }
    public void glEnable(int a0) { }
    public void glFinish() { }
    public void glFlush() { }
    public void glFrontFace(int a0) { }
    public void glGenTextures(int n, IntBuffer ids) {
        for (int i = 0; i < n; i++) ids.put(ids.position() + i, ++nextId);
    }
    public int glGenTexture() { return ++nextId; }
    /**
     * Always GL_NO_ERROR, even after calls GL would reject.
     */
    public int glGetError() { return 0; }
    /**
     * Writes nothing, so limits such as GL_MAX_TEXTURE_SIZE read back whatever the buffer held; GL
     * fills in the value.
     */
    public void glGetIntegerv(int a0, IntBuffer a1) { }
    /**
     * Empty for every name, where GL gives vendor, renderer, version and extension text.
     */
    public String glGetString(int a0) { return ""; }
    public void glHint(int a0, int a1) { }
    public void glLineWidth(float a0) { }
    public void glPixelStorei(int a0, int a1) { }
    public void glPolygonOffset(float a0, float a1) { }
    /**
     * Leaves the buffer as it was, with no pixels read.
     */
    public void glReadPixels(int a0, int a1, int a2, int a3, int a4, int a5, Buffer a6) { }
    public void glScissor(int a0, int a1, int a2, int a3) { }
    public void glStencilFunc(int a0, int a1, int a2) { }
    public void glStencilMask(int a0) { }
    public void glStencilOp(int a0, int a1, int a2) { }
    public void glTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, Buffer a8) { }
    public void glTexParameterf(int a0, int a1, float a2) { }
    public void glTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, Buffer a8) { }
    public void glViewport(int a0, int a1, int a2, int a3) { }
    public void glAttachShader(int a0, int a1) { }
    public void glBindAttribLocation(int a0, int a1, String a2) { }
    public void glBindBuffer(int a0, int a1) { }
    public void glBindFramebuffer(int a0, int a1) { }
    public void glBindRenderbuffer(int a0, int a1) { }
    public void glBlendColor(float a0, float a1, float a2, float a3) { }
    public void glBlendEquation(int a0) { }
    public void glBlendEquationSeparate(int a0, int a1) { }
    public void glBlendFuncSeparate(int a0, int a1, int a2, int a3) { }
    public void glBufferData(int a0, int a1, Buffer a2, int a3) { }
    public void glBufferSubData(int a0, int a1, int a2, Buffer a3) { }
    public int glCheckFramebufferStatus(int a0) { return GL_FRAMEBUFFER_COMPLETE; }
    public void glCompileShader(int a0) { }
    public int glCreateProgram() { return ++nextId; }
    public int glCreateShader(int a0) { return ++nextId; }
    public void glDeleteBuffer(int a0) { }
    public void glDeleteBuffers(int a0, IntBuffer a1) { }
    public void glDeleteFramebuffer(int a0) { }
    public void glDeleteFramebuffers(int a0, IntBuffer a1) { }
    public void glDeleteProgram(int a0) { }
    public void glDeleteRenderbuffer(int a0) { }
    public void glDeleteRenderbuffers(int a0, IntBuffer a1) { }
    public void glDeleteShader(int a0) { }
    public void glDetachShader(int a0, int a1) { }
    public void glDisableVertexAttribArray(int a0) { }
    public void glDrawElements(int a0, int a1, int a2, int a3) { }
    public void glEnableVertexAttribArray(int a0) { }
    public void glFramebufferRenderbuffer(int a0, int a1, int a2, int a3) { }
    public void glFramebufferTexture2D(int a0, int a1, int a2, int a3, int a4) { }
    public int glGenBuffer() { return ++nextId; }
    public void glGenBuffers(int n, IntBuffer ids) {
        for (int i = 0; i < n; i++) ids.put(ids.position() + i, ++nextId);
    }
    public void glGenerateMipmap(int a0) { }
    public int glGenFramebuffer() { return ++nextId; }
    public void glGenFramebuffers(int n, IntBuffer ids) {
        for (int i = 0; i < n; i++) ids.put(ids.position() + i, ++nextId);
    }
    public int glGenRenderbuffer() { return ++nextId; }
    public void glGenRenderbuffers(int n, IntBuffer ids) {
        for (int i = 0; i < n; i++) ids.put(ids.position() + i, ++nextId);
    }
    /**
     * Empty name, with size and type left unwritten, unlike GL.
     */
    public String glGetActiveAttrib(int a0, int a1, IntBuffer a2, IntBuffer a3) { return ""; }
    public String glGetActiveUniform(int a0, int a1, IntBuffer a2, IntBuffer a3) { return ""; }
    public void glGetAttachedShaders(int a0, int a1, Buffer a2, IntBuffer a3) { }
    /**
     * A new value on every call, even for the same name, and never -1 for an unknown name, where
     * GL keeps one location per name or gives -1.
     */
    public int glGetAttribLocation(int a0, String a1) { return ++nextId; }
    public void glGetBooleanv(int a0, Buffer a1) { }
    public void glGetBufferParameteriv(int a0, int a1, IntBuffer a2) { }
    public void glGetFloatv(int a0, FloatBuffer a1) { }
    public void glGetFramebufferAttachmentParameteriv(int a0, int a1, int a2, IntBuffer a3) { }
    /**
     * Only link status is written; other queries leave params unchanged, where GL answers each.
     */
    public void glGetProgramiv(int id, int pname, IntBuffer params) {
        if (pname == GL_LINK_STATUS) params.put(params.position(), 1);
    }
    public String glGetProgramInfoLog(int a0) { return ""; }
    public void glGetRenderbufferParameteriv(int a0, int a1, IntBuffer a2) { }
    public void glGetShaderiv(int id, int pname, IntBuffer params) {
        if (pname == GL_COMPILE_STATUS) params.put(params.position(), 1);
    }
    public String glGetShaderInfoLog(int a0) { return ""; }
    public void glGetShaderPrecisionFormat(int a0, int a1, IntBuffer a2, IntBuffer a3) { }
    public void glGetTexParameterfv(int a0, int a1, FloatBuffer a2) { }
    public void glGetTexParameteriv(int a0, int a1, IntBuffer a2) { }
    public void glGetUniformfv(int a0, int a1, FloatBuffer a2) { }
    public void glGetUniformiv(int a0, int a1, IntBuffer a2) { }
    public int glGetUniformLocation(int a0, String a1) { return ++nextId; }
    public void glGetVertexAttribfv(int a0, int a1, FloatBuffer a2) { }
    public void glGetVertexAttribiv(int a0, int a1, IntBuffer a2) { }
    public void glGetVertexAttribPointerv(int a0, int a1, Buffer a2) { }
    /**
     * This and the glIs* calls below answer false even for handed-out ids or enabled state, which
     * GL reports as true.
     */
    public boolean glIsBuffer(int a0) { return false; }
    public boolean glIsEnabled(int a0) { return false; }
    public boolean glIsFramebuffer(int a0) { return false; }
    public boolean glIsProgram(int a0) { return false; }
    public boolean glIsRenderbuffer(int a0) { return false; }
    public boolean glIsShader(int a0) { return false; }
    public boolean glIsTexture(int a0) { return false; }
    public void glLinkProgram(int a0) { }
    public void glReleaseShaderCompiler() { }
    public void glRenderbufferStorage(int a0, int a1, int a2, int a3) { }
    public void glSampleCoverage(float a0, boolean a1) { }
    public void glShaderBinary(int a0, IntBuffer a1, int a2, Buffer a3, int a4) { }
    public void glShaderSource(int a0, String a1) { }
    public void glStencilFuncSeparate(int a0, int a1, int a2, int a3) { }
    public void glStencilMaskSeparate(int a0, int a1) { }
    public void glStencilOpSeparate(int a0, int a1, int a2, int a3) { }
    public void glTexParameterfv(int a0, int a1, FloatBuffer a2) { }
    public void glTexParameteri(int a0, int a1, int a2) { }
    public void glTexParameteriv(int a0, int a1, IntBuffer a2) { }
    public void glUniform1f(int a0, float a1) { }
    public void glUniform1fv(int a0, int a1, FloatBuffer a2) { }
    public void glUniform1fv(int a0, int a1, float[] a2, int a3) { }
    public void glUniform1i(int a0, int a1) { }
    public void glUniform1iv(int a0, int a1, IntBuffer a2) { }
    public void glUniform1iv(int a0, int a1, int[] a2, int a3) { }
    public void glUniform2f(int a0, float a1, float a2) { }
    public void glUniform2fv(int a0, int a1, FloatBuffer a2) { }
    public void glUniform2fv(int a0, int a1, float[] a2, int a3) { }
    public void glUniform2i(int a0, int a1, int a2) { }
    public void glUniform2iv(int a0, int a1, IntBuffer a2) { }
    public void glUniform2iv(int a0, int a1, int[] a2, int a3) { }
    public void glUniform3f(int a0, float a1, float a2, float a3) { }
    public void glUniform3fv(int a0, int a1, FloatBuffer a2) { }
    public void glUniform3fv(int a0, int a1, float[] a2, int a3) { }
    public void glUniform3i(int a0, int a1, int a2, int a3) { }
    public void glUniform3iv(int a0, int a1, IntBuffer a2) { }
    public void glUniform3iv(int a0, int a1, int[] a2, int a3) { }
    public void glUniform4f(int a0, float a1, float a2, float a3, float a4) { }
    public void glUniform4fv(int a0, int a1, FloatBuffer a2) { }
    public void glUniform4fv(int a0, int a1, float[] a2, int a3) { }
    public void glUniform4i(int a0, int a1, int a2, int a3, int a4) { }
    public void glUniform4iv(int a0, int a1, IntBuffer a2) { }
    public void glUniform4iv(int a0, int a1, int[] a2, int a3) { }
    public void glUniformMatrix2fv(int a0, int a1, boolean a2, FloatBuffer a3) { }
    public void glUniformMatrix2fv(int a0, int a1, boolean a2, float[] a3, int a4) { }
    public void glUniformMatrix3fv(int a0, int a1, boolean a2, FloatBuffer a3) { }
    public void glUniformMatrix3fv(int a0, int a1, boolean a2, float[] a3, int a4) { }
    public void glUniformMatrix4fv(int a0, int a1, boolean a2, FloatBuffer a3) { }
    public void glUniformMatrix4fv(int a0, int a1, boolean a2, float[] a3, int a4) { }
    public void glUseProgram(int a0) { }
    public void glValidateProgram(int a0) { }
    public void glVertexAttrib1f(int a0, float a1) { }
    public void glVertexAttrib1fv(int a0, FloatBuffer a1) { }
    public void glVertexAttrib2f(int a0, float a1, float a2) { }
    public void glVertexAttrib2fv(int a0, FloatBuffer a1) { }
    public void glVertexAttrib3f(int a0, float a1, float a2, float a3) { }
    public void glVertexAttrib3fv(int a0, FloatBuffer a1) { }
    public void glVertexAttrib4f(int a0, float a1, float a2, float a3, float a4) { }
    public void glVertexAttrib4fv(int a0, FloatBuffer a1) { }
    public void glVertexAttribPointer(int a0, int a1, int a2, boolean a3, int a4, Buffer a5) { }
    public void glVertexAttribPointer(int a0, int a1, int a2, boolean a3, int a4, int a5) { }
}
