/*
 * Holds one vertex buffer, and optionally a normal buffer, in GPU memory and draws it with a given
 * shader program. By default a flat colour is sent as a uniform; only after clearColor are
 * per-vertex normals bound instead. drawRange draws a slice of vertices in the mesh's own
 * primitive mode, and its overload can draw the same slice again as points.
 */
package com.epson.mtgolflib.opengl;

import static android.opengl.GLES20.*;

import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.dto.GLShaderInfo;

import java.nio.FloatBuffer;

public class StaticMesh {

    private int[] mBufVertex;
    private int[] mBufNormal;
    private int mNumVertices;
    private FloatBuffer mColor;
    private int mMode;

    private float mLinewidth;

    /**
     * Must run on a thread with a current GL context, since it creates and uploads buffers. verts
     * holds three floats per vertex; nverts is stored separately and is the vertex count that draw
     * uses.
     */
    public StaticMesh(float[] verts, float[] normal, int nverts, int mode){

        int floatByteSize = 4;
        FloatBuffer vbuf = FloatBuffer.wrap(verts);

        mBufVertex = new int[1];
        glGenBuffers(1, mBufVertex, 0);
        glBindBuffer(GL_ARRAY_BUFFER, mBufVertex[0]);
        glBufferData(GL_ARRAY_BUFFER, vbuf.capacity() * floatByteSize, vbuf,
                GL_STATIC_DRAW);

        // When normal is null the array keeps its zero entry, and drawRange reads that as no
        // normal buffer.
        mBufNormal = new int[1];
        if (normal != null){
            FloatBuffer nbuf = FloatBuffer.wrap(normal);
            glGenBuffers(1, mBufNormal, 0);
            glBindBuffer(GL_ARRAY_BUFFER, mBufNormal[0]);
            glBufferData(GL_ARRAY_BUFFER, nbuf.capacity() * floatByteSize, nbuf,
                    GL_STATIC_DRAW);
        }

        mNumVertices = nverts;
        // The default colour is a four-float buffer, so a new mesh draws with a uniform colour and
        // ignores normals until clearColor is called.
        mColor = FloatBuffer.allocate(4);
        mMode  = mode;
        // A negative width means drawRange leaves the current GL line width unchanged.
        mLinewidth = -1.0f;
    }

    public void setColor(float[] color){
        setColor(FloatBuffer.wrap(color));
    }

    public void setColor(FloatBuffer color){
        mColor = color;
    }

    public void clearColor(){
        mColor = null;
    }

    public void setLineWidth(float width){
        mLinewidth = width;
    }

    public float getLineWidth(){
        return mLinewidth;
    }

    public void drawRange(GLShaderInfo progParam, int first, int last){
        glEnableVertexAttribArray(progParam.getAttribute(CommonParameter.ATTRIBUTE_INDEX.ATTRIB_VERTEX));
        glBindBuffer(GL_ARRAY_BUFFER, mBufVertex[0]);
        glVertexAttribPointer(progParam.getAttribute(CommonParameter.ATTRIBUTE_INDEX.ATTRIB_VERTEX), 3, GL_FLOAT,
                false, 0, 0);

        // mBufNormal is never null; normals are bound only when a normal buffer exists and mColor is null.
        if (mBufNormal != null && mBufNormal[0] != 0 && mColor == null){
            glEnableVertexAttribArray(progParam.getAttribute(CommonParameter.ATTRIBUTE_INDEX.ATTRIB_NORMAL));
            glBindBuffer(GL_ARRAY_BUFFER, mBufNormal[0]);
            glVertexAttribPointer(progParam.getAttribute(CommonParameter.ATTRIBUTE_INDEX.ATTRIB_NORMAL), 3, GL_FLOAT,
                    false, 0, 0);
        }

        if (mColor != null){
            glUniform4fv(progParam.getUniform(CommonParameter.UNIFORM_INDEX.UNIFORM_COLOR), 1, mColor);
        }

        if(mLinewidth > 0.0f){
            glLineWidth(mLinewidth);
        }

        // A one-vertex span is widened to two so that a line mode still gets a full segment: first
        // 3 and last 4 draws vertices 3 and 4.
        int numVer = (last - first) == 1 ? 2 : (last - first);
        glDrawArrays(mMode, first, numVer);
    }

    public void drawRange(GLShaderInfo progParam, int first, int last, int mode){
        drawRange(progParam, first, last);
        int numVer = (last - first) == 1 ? 2 : (last - first);
        // After the normal draw, the same span is drawn again as points only when points are
        // requested and the mesh is not already a point mesh. The point size is half the line
        // width, so a width of 6 gives a size of 3.
        if (mMode != mode && mode == GL_POINTS) {
            if (mLinewidth > 0.0f) {
                glUniform1f(progParam.getUniform(CommonParameter.UNIFORM_INDEX.UNIFORM_POINNT_SIZE),
                        mLinewidth / 2f);
            }
            glDrawArrays(mode, first, numVer);
        }
    }

    public void draw(GLShaderInfo params){
        drawRange(params, 0, mNumVertices);
    }
}
