/*
 * ItemTouchHelper callback for the layer list. Dragging a row moves the layer in the activity's
 * editor model, letting go re-selects the model's selected index, and a swipe toggles the row's
 * delete button instead of removing the row.
 */
package editor;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

public class LayerTouchCallback extends ItemTouchHelper.Callback {
    public final PhotoEditorActivity activity;

    public LayerTouchCallback(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // actionState 1 is ItemTouchHelper.ACTION_STATE_SWIPE, and skipping the default drawing
        // keeps the row from sliding off during a swipe.
        if (actionState != 1) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int adapterPosition = viewHolder.getAdapterPosition();
        int adapterPosition2 = target.getAdapterPosition();
        // Returning the model's result tells the helper whether the rows actually swapped.
        return activity.editorModel.move(adapterPosition, adapterPosition2);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // 0 is ACTION_STATE_IDLE, reached when a drag or swipe ends, so the selection is reapplied
        // after a reorder.
        if (actionState == 0) {
            activity.editorModel.select(activity.editorModel.selectedIndex);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LayerHistoryAdapter.LayerHistoryViewHolder) {
            LayerHistoryAdapter.LayerHistoryViewHolder viewHolder = (LayerHistoryAdapter.LayerHistoryViewHolder) holder;
            if (viewHolder.deleteButton.getVisibility() == View.VISIBLE) {
                viewHolder.deleteButton.setVisibility(View.GONE);
            } else {
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The same fixed flag set applies to every row.
        return 208947;
    }

}
