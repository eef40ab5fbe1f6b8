package com.epson.mtgolflib.dto;

import com.epson.mtgolflib.commons.CommonParameter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GLShader The information used in OpenGL.
 */
public class GLShaderInfo {
    /**
     * Handles kept by int value. Nothing here checks them against a live GL context.
     */
    private int mProgram;
    /**
     * Created lazily by setUniform, in insertion order. setUniforms may replace it, including with
     * null.
     */
    private Map<CommonParameter.UNIFORM_INDEX, Integer> mUniforms;
    private Map<CommonParameter.ATTRIBUTE_INDEX, Integer> mAttributes;

    /**
     * Get GL program info.
     * @return GL program info
     */
    public int getProgram() {
        return mProgram;
    }

    /**
     * Set GL program info.
     * @param program GLProgram info
     */
    public void setProgram(int program) {
        this.mProgram = program;
    }

    /**
     * Get GL shader uniforms.
     * @return GL shader uniforms
     */
    public Map<CommonParameter.UNIFORM_INDEX, Integer> getUniforms() {
        return mUniforms;
    }

    /**
     * Get GL shader uniform.
     * @param id GL shader uniforms key
     * @return GL shader uniform
     */
    public Integer getUniform(CommonParameter.UNIFORM_INDEX id) {
        // Returns 0 when the map is null or the key is absent. A key mapped to null returns null.
        Integer ret = 0;
        if (mUniforms != null && mUniforms.containsKey(id)) {
            ret = mUniforms.get(id);
        }
        return ret;
    }

    /**
     * Set GL shader uniforms.
     * @param uniforms GLShader uniforms
     */
    public void setUniforms(Map<CommonParameter.UNIFORM_INDEX, Integer> uniforms) {
        this.mUniforms = uniforms;
    }

    /**
     * Save GL shader uniform.
     * @param id       GLShader uniforms key
     * @param uniform  GLShader uniforms
     */
    public void setUniform(CommonParameter.UNIFORM_INDEX id, Integer uniform) {
        if (this.mUniforms == null) {
            // Created on first use, so the first setUniform works on an empty instance.
            this.mUniforms = new LinkedHashMap<>();
        }
        this.mUniforms.put(id, uniform);
    }

    /**
     * Get GL shader attributes.
     * @return GL shader attributes
     */
    public Map<CommonParameter.ATTRIBUTE_INDEX, Integer> getAttributes() {
        return mAttributes;
    }

    /**
     * Get GL shader attribute.
     * @param id GLShader attributes key
     * @return GL shader attribute
     */
    public Integer getAttribute(CommonParameter.ATTRIBUTE_INDEX id) {
        // Falls back to 0 for a null map or a missing key. An entry holding null returns null.
        Integer ret = 0;
        if (mAttributes != null && mAttributes.containsKey(id)) {
            ret = mAttributes.get(id);
        }
        return ret;
    }

    /**
     * Set GL shader attributes.
     * @param attributes GLShader attributes
     */
    public void setAttributes(Map<CommonParameter.ATTRIBUTE_INDEX, Integer> attributes) {
        this.mAttributes = attributes;
    }

    /**
     * Save GL shader attribute.
     * @param id        GLShader attributes key
     * @param attribute GLShader attributes
     */
    public void setAttribute(CommonParameter.ATTRIBUTE_INDEX id, Integer attribute) {
        if (this.mAttributes == null) {
            // Created lazily in insertion order, mirroring setUniform.
            this.mAttributes = new LinkedHashMap<>();
        }
        this.mAttributes.put(id, attribute);
    }
}
