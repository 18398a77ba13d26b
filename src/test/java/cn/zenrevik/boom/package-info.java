/**
 * The app's tests and its launcher. All run with Robolectric's native graphics, so that they share
 * one Robolectric sandbox: the stand-in server that the first one starts answers them all.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package cn.zenrevik.boom;

import org.robolectric.annotation.GraphicsMode;
