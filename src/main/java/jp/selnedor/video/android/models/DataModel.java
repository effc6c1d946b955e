/*
 * Empty serializable base that lets BasicModel's data field hold any payload class, such as
 * Calling or IOUser.
 */
package jp.selnedor.video.android.models;

import java.io.Serializable;

public class DataModel implements Serializable {

}
