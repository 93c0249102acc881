/*
 * Gson target for an updates reply: the message text, a numeric message type, and the "data" array
 * mapped to UpdateInfo items. Any key absent from the JSON leaves its field null or 0.
 */
package com.cylevik.israeltrain.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GeneralUpdatesResponse {

  @SerializedName("message") private String message;

  @SerializedName("messageType")
  private long messageType;

  @SerializedName("data")
  private List<UpdateInfo> updateInfoList;

  public List<UpdateInfo> getUpdateInfoList() {
    return updateInfoList;
  }

  public String getMessage() {
    return message;
  }

  public long getMessageType() {
    return messageType;
  }
}
