/*
 * Row kinds, whose ordinals serve as RecyclerView view types.
 */
package com.bravidor.speedtestmaster.toolbox.channel.type;

public enum ChannelViewType {
    //父元素
    PARENT,
    DINK,
    //子元素
    CHILD
}
