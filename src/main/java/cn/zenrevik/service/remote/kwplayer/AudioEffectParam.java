/*
 * Holds plain public values with no logic of their own. Both volumes start at 100 percent, and
 * every other field starts at zero or null until it is set.
 */
package cn.zenrevik.service.remote.kwplayer;

import cn.zenrevik.player.bean.EqualizerItem;

/**
 * The sound settings PlayManager keeps for the player: they are applied to each new play control
 * as it takes over.
 */
public final class AudioEffectParam {
    /** 0 none, 1 bass boost, 2 louder, 3 surround. */
    public int effectType;
    public EqualizerItem eqItem;
    /** Bass boost strength, 0 to 1000. */
    public short bassStrength;
    /** Surround (virtualizer) strength, 0 to 1000. */
    public short virtualStrength;
    /** Left and right volume in percent. */
    public int leftVol = 100;
    public int rightVol = 100;
}
