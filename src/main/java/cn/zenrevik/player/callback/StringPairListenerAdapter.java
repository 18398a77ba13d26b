/*
 * Empty StringPairListener for callers that ignore the pair.
 */
package cn.zenrevik.player.callback;

public class StringPairListenerAdapter implements StringPairListener {

    @Override
    public void onStringPair(String first, String second) {

    }

}
