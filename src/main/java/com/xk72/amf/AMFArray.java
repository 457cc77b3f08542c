package com.xk72.amf;

/**
 * An AMF array: a strict (dense) array or a mixed array with named entries.
 */
public interface AMFArray extends AMFValue {
    /**
     * Count of entries, as the implementing list or map holds them.
     */
    int size();
}
