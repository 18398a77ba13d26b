package cn.zenrevik.player;

public final class BuildConfig {
}
