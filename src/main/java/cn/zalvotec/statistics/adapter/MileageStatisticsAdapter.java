/*
 * Feeds a RecyclerView with one row per mileage entry, each showing an icon, a name and a total
 * distance. onBindViewHolder picks an icon set from the entry's Icon string, then picks one of
 * that set's four images from the RS status code. Every set is therefore ordered moving, stopped,
 * offline, unused. Row taps go to an optional listener, registered through setItemClickListener,
 * along with the bound index.
 */
package cn.zalvotec.statistics.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.data.remote.model.MileageStatisticsModel;

import java.util.List;
import java.util.Locale;

public class MileageStatisticsAdapter extends RecyclerView.Adapter<MileageStatisticsAdapter.ViewHolder> {
    private Context mContext;
    /**
     * The caller's list is kept by reference, not copied, so later changes to it appear in rows
     * only after the adapter is notified.
     */
    private List<MileageStatisticsModel.MilDateBean> mDataList;
    //电动车
    private int[] mElectrombileIconIds = {R.mipmap.ev_move, R.mipmap.ev_stop, R.mipmap.ev_offline, R.mipmap.ev_unused};
    //小车
    private int[] mCarIconIds = {R.mipmap.car_move, R.mipmap.car_stop, R.mipmap.car_offline, R.mipmap.car_unused};
    //卡车
    private int[] mTruckIconIds = {R.mipmap.truck_move, R.mipmap.truck_stop, R.mipmap.truck_offline, R.mipmap.truck_unused};
    //巴士
    private int[] mBusIconIds = {R.mipmap.bus_move, R.mipmap.bus_stop, R.mipmap.bus_offline, R.mipmap.bus_unused};
    //人
    private int[] mManIconIds = {R.mipmap.people_move, R.mipmap.people_stop, R.mipmap.people_offline, R.mipmap.people_unused};
    //其它
    private int[] mOtherIconIds = {R.mipmap.other_move, R.mipmap.other_stop, R.mipmap.other_offline, R.mipmap.other_unused};
    /**
     * Stays null until setItemClickListener is called, and taps are ignored while it is null.
     */
    private OnItemClickListener mOnItemClickListener;

    public MileageStatisticsAdapter(Context mContext, List<MileageStatisticsModel.MilDateBean> dataList) {
        this.mContext = mContext;
        this.mDataList = dataList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //绑定View
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.map_item_mileage_statistics, parent, false));
    }

    /**
     * Icon, texts and click listener are all replaced on every bind, so a recycled holder keeps
     * nothing from its earlier row.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int index) {
        int[] iconIds;
        MileageStatisticsModel.MilDateBean milDateBean = mDataList.get(index);
        // Icon must not be null, since a switch on a null String throws NullPointerException.
        // Matching is exact, so an unlisted or differently cased value such as "Car" falls back to
        // the generic set.
        switch (milDateBean.Icon) {
            case "motorcycle":
            case "electricbicycle":
            case "policemotorcycle":
                iconIds = mElectrombileIconIds;
                break;
            case "car":
            case "policecar":
            case "policeCarCD":
            case "machineshoptruck":
                iconIds = mCarIconIds;
                break;
            case "truck":
                iconIds = mTruckIconIds;
                break;
            case "bus":
                iconIds = mBusIconIds;
                break;
            case "people":
            case "police":
            case "baby":
            case "oldman":
            case "student":
            case "youngpeople":
            case "card":
            case "thief":
                iconIds = mManIconIds;
                break;
            default:
                iconIds = mOtherIconIds;
                break;
        }
        int iconId;
        // Each set holds its images at indexes 0 to 3. Code 4 reuses the stopped image at index 1,
        // and any code outside 1 to 4, such as 0, shows the unused image.
        switch (milDateBean.RS) {
            case 1://运行
                iconId = iconIds[0];
                break;
            case 2://停止
                iconId = iconIds[1];
                break;
            case 3://离线
                iconId = iconIds[2];
                break;
            case 4:
                iconId = iconIds[1];
                break;
            default:
                iconId = iconIds[3];
                break;
        }

        holder.iv_car_icon.setImageResource(iconId);
        holder.tv_tername.setText(milDateBean.TN);
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device language, with
        // two decimals and no grouping, so a TM of 1234.5 reads "1234.50 km".
        holder.tv_total_mileages.setText(String.format(Locale.ENGLISH, "%.2f km", milDateBean.TM));
        // A fresh listener replaces the old one on each bind and reports the index captured at
        // that bind.
        holder.item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View item_content;
        private final ImageView iv_car_icon;
        private final TextView tv_tername;
        private final TextView tv_total_mileages;

        /**
         * The four child views are looked up once per inflated row, so each bind only sets their
         * content.
         */
        public ViewHolder(View view) {
            super(view);
            item_content = view.findViewById(R.id.item_content);
            iv_car_icon = view.findViewById(R.id.iv_car_icon);
            tv_tername = view.findViewById(R.id.tv_tername);
            tv_total_mileages = view.findViewById(R.id.tv_total_mileages);
        }
    }

    /**
     * Passing null removes the listener, after which taps do nothing.
     */
    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
