// Stand-in for com.firebase.ui.database.FirebaseRecyclerAdapter (FirebaseUI for Realtime Database, not served):
// a RecyclerView adapter over the children of a query, kept in step while it listens. Children
// added at the end are announced as inserted items, any other change as a data-set change.
package com.firebase.ui.database;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final FirebaseRecyclerOptions<T> options;
    private final List<String> keys = new ArrayList<>();
    private final List<T> items = new ArrayList<>();
    private final ValueEventListener listener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            List<String> oldKeys = new ArrayList<>(keys);
            keys.clear();
            items.clear();
            for (DataSnapshot child : snapshot.getChildren()) {
                keys.add(child.getKey());
                items.add(child.getValue(options.modelClass));
            }
            // Here a change of values under the same keys notifies no item and only runs
            // onDataChanged, while the library announces each changed item.
            if (keys.size() > oldKeys.size() && keys.subList(0, oldKeys.size()).equals(oldKeys))
                notifyItemRangeInserted(oldKeys.size(), keys.size() - oldKeys.size());
            else if (!keys.equals(oldKeys))
                notifyDataSetChanged();
            onDataChanged();
        }

        // Here a cancelled query is dropped silently, while the library passes the error to the
        // adapter's onError.
        @Override
        public void onCancelled(@NonNull DatabaseError error) {
        }
    };

    public FirebaseRecyclerAdapter(@NonNull FirebaseRecyclerOptions<T> options) {
        this.options = options;
    }

    public void startListening() {
        options.query.addValueEventListener(listener);
    }

    public void stopListening() {
        options.query.removeEventListener(listener);
    }

    public void onDataChanged() {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        onBindViewHolder(holder, position, items.get(position));
    }

    protected abstract void onBindViewHolder(@NonNull VH holder, int position, @NonNull T model);
}
