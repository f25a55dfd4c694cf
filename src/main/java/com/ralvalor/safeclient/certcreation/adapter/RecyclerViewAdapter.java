/*
 * Backs the certificate list with one CertItemView per CertItemBean. Every row view created is
 * also kept in rows, so refresh() can run setData on each again and destroy() can detach each from
 * the bus. A row's tag holds the bean it was last bound to, which is how refresh finds its data.
 * The object string goes to every row unchanged.
 */
package com.ralvalor.safeclient.certcreation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ralvalor.safeclient.certcreation.FeatureConfig;
import com.ralvalor.safeclient.certcreation.activity.ActivityPath;
import com.ralvalor.safeclient.certcreation.bean.CertItemBean;
import com.ralvalor.safeclient.certcreation.util.OttoUtil;
import com.ralvalor.safeclient.certcreation.view.CertItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 证书列表：每个安全设备一行 CertItemView。object 标识发起申请的界面。
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.Holder> {
    private final Context context;
    private final String object;
    private final List<CertItemBean> beans = new ArrayList<>();
    private final List<CertItemView> rows = new ArrayList<>();
    /**
     * Only stored and returned here for callers; it starts true.
     */
    private boolean isRefresh = true;

    public RecyclerViewAdapter(Context context, String object) {
        this.context = context;
        this.object = object;
    }

    public boolean getIsRefresh() {
        return isRefresh;
    }

    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public void clear() {
        // Only the beans are dropped; row views stay in rows until destroy().
        beans.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<CertItemBean> list) {
        beans.addAll(list);
        notifyDataSetChanged();
    }

    /** 下拉刷新：各行重新查询，然后通知列表停止刷新动画 */
    public void refresh() {
        for (CertItemView row : rows) {
            // Rows never bound yet have no tag and are skipped.
            if (row.getTag() != null) row.setData(context, this, (CertItemBean) row.getTag(), object);
        }
        // Posted once after the loop, even when there are no rows.
        OttoUtil.postQueryFinished();
    }

    /** 各行退出总线 */
    public void destroy() {
        for (CertItemView row : rows) row.onDestroy();
        // Emptying rows keeps a later refresh from touching destroyed views.
        rows.clear();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        final CertItemView row = new CertItemView(context, null);
        // 有证书且未设置只显示列表时，点击一行打开证书详情
        row.setOnClickListener(v -> {
            // Detail opens only for a row holding a certificate while the list-only setting is
            // off; otherwise a click does nothing.
            if (row.isCertOK() && !FeatureConfig.getInstance().isOnlyShowCertList()) {
                ARouter.getInstance().build(ActivityPath.ACTIVITY_CERT_DETAIL_INFO)
                        .withSerializable("chipBean", row.getChipBean()).withBoolean("inUse", row.inUse())
                        .navigation(context);
            }
        });
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // RecyclerView reuses holders, so rows grows with the number of views made, not with the
        // number of items.
        rows.add(row);
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        CertItemBean bean = beans.get(position);
        // The tag is set before setData so refresh() can bind the same bean again later.
        holder.itemView.setTag(bean);
        ((CertItemView) holder.itemView).setData(context, this, bean, object);
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(CertItemView itemView) {
            super(itemView);
        }
    }
}
