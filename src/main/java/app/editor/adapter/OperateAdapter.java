/*
 * Shows a fixed list of operations, each with a label and an icon taken from resource ids, and
 * reports taps to a listener with the tapped position. The list is copied once in the constructor
 * and not changed afterwards by this adapter.
 */
package app.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.model.OperateItem;

import java.util.ArrayList;
import java.util.List;

import videoeditor.trimmer.videoeffects.glitch.R;

public class OperateAdapter extends RecyclerView.Adapter {

    public LayoutInflater inflater;
    public List<OperateItem> items = new ArrayList<>();
    public OperateListener listener;

    public OperateAdapter(Context context, List<OperateItem> items) {
        this.inflater = LayoutInflater.from(context);
        // The given list must not be null, since addAll throws NullPointerException on it.
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        OperateViewHolder operateViewHolder = (OperateViewHolder) holder;
        // labelResId is passed to the setText overload that takes a string resource id.
        operateViewHolder.titleView.setText(items.get(position).labelResId);
        operateViewHolder.iconView.setImageResource(items.get(position).iconResId);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        View view = inflater.inflate(R.layout.editor_adapter_operate_item, parent, false);
        return new OperateViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class OperateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView iconView;
        public TextView titleView;
        public LinearLayout containerView;

        public OperateViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_operate_icon);
            titleView = itemView.findViewById(R.id.tv_operate_title);
            containerView = itemView.findViewById(R.id.ll_adapter_operate);
            // Only the container view listens, so a tap reaches onClick only when the container
            // receives it.
            containerView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_adapter_operate:
                    if (listener != null) {
                        // Passes the container rather than v; the position can be -1 if the row is
                        // being removed.
                        listener.onItemClick(containerView, getAdapterPosition());
                    }
                    break;
            }
        }
    }

    public interface OperateListener {
        void onItemClick(View view, int position);
    }
}
