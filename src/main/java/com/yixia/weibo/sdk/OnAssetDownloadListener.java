/*
 * Callback contract for asset downloads: progress updates, a failure code taken from the three
 * constants, or success with or without a VideoEffectModel.
 */
package com.yixia.weibo.sdk;

import com.yixia.weibo.sdk.model.VideoEffectModel;

public interface OnAssetDownloadListener {

    int ERROR_CODE_URL_EMPTY = 0;
    int ERROR_CODE_NETWORK = 1;
    int ERROR_CODE_FILE = 2;

    void onProgressChanged(int progress);

    void onFailed(int errorCode);

    void onSuccess();

    void onSuccess(VideoEffectModel videoEffectModels);

}
