/*
 * Callback that BasicModel.save uses to persist an IOUser whose user and device ids match.
 */
package jp.selnedor.video.android.socket;

import jp.selnedor.video.android.models.IOUser;

public interface IUserSaving {
    void saveUserPref(IOUser mUser);
}
