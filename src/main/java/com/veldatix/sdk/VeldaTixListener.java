package com.veldatix.sdk;

import com.veldatix.sdk.inner.platform.IListener;

/**
 * The listener the game registers through wdSetListener; it receives every SDK callback.
 */
public interface VeldaTixListener extends IListener {
}
