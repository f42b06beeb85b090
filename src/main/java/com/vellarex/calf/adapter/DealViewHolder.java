package com.vellarex.calf.adapter;

import android.widget.TextView;

/**
 * 钱包交易记录adapter按item各区title布局对象
 * <p></p>
 */
final class DealViewHolder {

    /**
     * 车牌号
     */
    TextView carNoView;
    /**
     * 入账
     */
    TextView incomeView;
    /**
     * 支出
     */
    TextView expendView;
    /**
     * 时间
     */
    TextView dateView;
}
