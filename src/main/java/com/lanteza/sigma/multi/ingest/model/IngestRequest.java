/*
 * Builds the request body for an asset ingest call. The constructor fills in the asset id, key
 * type and mode and fixes the DRM scheme and stream type, optional setters add the merchant and
 * app ids, and toJson turns the object into JSON text.
 */
package com.lanteza.sigma.multi.ingest.model;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class IngestRequest {
    private String assetId;
    private String keyType;

    private String merchantId;
    private String appId;

    private String drmScheme;
    private String streamType;
    
    private String mode;

    /**
     * merchantId and appId stay null until their setters run, and in that state they are written
     * as JSON nulls.
     */
    public IngestRequest(String assetId, String keyType, String mode){
        this.assetId = assetId;
        this.keyType = keyType;
        this.drmScheme = "CENC";
        this.streamType = "AUDIO_VIDEO";
        this.setMode(mode);
        }

    /**
     * Jackson serializes through the public getters, so every getter here becomes a JSON field. On
     * an IOException it prints the trace and returns the empty string instead of throwing, and the
     * result is also echoed to standard output.
     */
    public String toJson(){
        ObjectMapper objectMapper = new ObjectMapper();
        String jsonStr = "";
        try {
            jsonStr = objectMapper.writeValueAsString(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println(jsonStr);
        return jsonStr;
    }

    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public String getDrmScheme() {
        return drmScheme;
    }

    public void setDrmScheme(String drmScheme) {
        this.drmScheme = drmScheme;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
