/*
 * Callback that delivers a list of UpdateInfo items to its implementer.
 */
package com.cylevik.israeltrain.listeners;

import com.cylevik.israeltrain.models.UpdateInfo;

import java.util.List;

public interface NewsListener {
	public void updateNews(List<UpdateInfo> updateInfos);
}
