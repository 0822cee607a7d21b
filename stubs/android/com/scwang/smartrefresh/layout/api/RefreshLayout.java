// Stand-in for SmartRefreshLayout v1's RefreshLayout interface (com.scwang.smartrefresh.layout.api).
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public interface RefreshLayout {
    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout finishLoadMore();
}
