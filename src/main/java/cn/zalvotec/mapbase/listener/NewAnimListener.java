package cn.zalvotec.mapbase.listener;

/**
 * Playback along a track: the index of each point reached, then the end. May be called off the UI
 * thread.
 */
public interface NewAnimListener {
    void progress(int index);

    void animationEnd();
}
