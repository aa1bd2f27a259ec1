/*
 * Turns a list of IdphotoOrder entries into ListView rows. getView fills the texts from the order,
 * then sets each action button's visibility from the status and the print flag and wires it to the
 * shared OrderItemListener. Rows are recycled, so every bind resets every text, visibility and
 * click handler.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telririx.lib.utils.DateUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import app.database.IdphotoOrder;
import callback.OrderItemListener;
import cc.idphoto.ai.app.R;

/**
 * The order list's rows: number, date, kind, state and price, and the buttons that the order's
 * state allows (0 unpaid, 1 paid, 2 cancelled; print count 9 is a print order). Each button hands
 * its row position to the listener.
 */
public class OrderAdapter extends BaseAdapter {
    private final Context context;
    private final List<IdphotoOrder> orders;
    private final OrderItemListener listener;

    public OrderAdapter(Context context, List<IdphotoOrder> orders, OrderItemListener listener) {
        this.context = context;
        this.orders = orders;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the scrapped row when ListView offers one; item_order is inflated only for new
        // rows.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_order, parent, false);
        IdphotoOrder order = orders.get(position);
        // getStatus and getPrintCount are unboxed here, so both must be non-null for every order
        // in the list.
        int status = order.getStatus();
        // printCount holds the order's type column, so 9 marks a print order. createTime below is
        // in seconds and is multiplied by 1000 to get milliseconds. The float price is widened and
        // rounded half-up to two places, so 9.9 shows as ¥9.90.
        boolean print = order.getPrintCount() == 9;
        ((TextView) row.findViewById(R.id.order_item_no)).setText(order.getOrderNo());
        ((TextView) row.findViewById(R.id.order_item_date)).setText(DateUtils.orderStampToDate(order.getCreateTime() * 1000));
        ((TextView) row.findViewById(R.id.order_item_kind)).setText(print ? "冲印证件照" : "电子版证件照");
        ((TextView) row.findViewById(R.id.order_item_status)).setText(status == 1 ? "已完成" : status == 2 ? "已取消" : "待支付");
        ((TextView) row.findViewById(R.id.order_item_price)).setText("¥" + new BigDecimal(order.getTotalPrice()).setScale(2, RoundingMode.HALF_UP));
        // Visibility trace: an unpaid print order (0, print) shows detail, pay, cancel and
        // address. A paid digital order (1, not print) shows detail and save. A paid print order
        // shows detail and logistics. Status 2 shows detail and pay.
        bindButton(row, R.id.order_item_detail, true, v -> listener.onDetailClick(position));
        bindButton(row, R.id.order_item_pay, status != 1, v -> listener.onPayClick(position));
        bindButton(row, R.id.order_item_cancel, status == 0, v -> listener.onCancelClick(position));
        bindButton(row, R.id.order_item_address, status == 0 && print, v -> listener.onAddressClick(position));
        bindButton(row, R.id.order_item_save, status == 1 && !print, v -> listener.onSaveClick(position));
        bindButton(row, R.id.order_item_logistics, status == 1 && print, v -> listener.onLogisticsClick(position));
        return row;
    }

    /**
     * Sets both visibility and listener on every bind, since a recycled row keeps the previous
     * order's state; GONE also frees the button's space.
     */
    private static void bindButton(View row, int id, boolean shown, View.OnClickListener click) {
        View button = row.findViewById(id);
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
        button.setOnClickListener(click);
    }
}
