/*
 * Data a ball carries: an id and the name drawn as its label.
 */
package cn.zenrevik.boom.ui.widget.ballview;

public interface BallInfo {
    String getBallInfoId();

    String getBallName();
}
