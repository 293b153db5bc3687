/*
 * SectionedReportAdapter merges header rows into another adapter's list. setSections works out
 * where each header lands. Every view type, holder and bind is then translated to the wrapped
 * adapter's position by subtracting the headers at or before it. Headers are inflated from
 * sectionResourceId with their title in the view textResourceId; all other rows are created and
 * bound by the wrapped adapter. setSections clears the old headers and calls notifyDataSetChanged,
 * so it must be called again whenever the sections change.
 */
package adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

/**
 * Wraps a list adapter and puts a header row before the item at each section's first position.
 * Header rows take view type 0; the wrapped adapter's view types are shifted up by one.
 */
public class SectionedReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int SECTION_TYPE = 0;

    private final Context context;
    private final int sectionResourceId;
    private final int textResourceId;
    private final RecyclerView.Adapter baseAdapter;
    // Keyed by the header's position in this adapter.
    private final SparseArray<ReportSection> sections = new SparseArray<>();

    public SectionedReportAdapter(Context context, int sectionResourceId, int textResourceId, RecyclerView.Adapter baseAdapter) {
        this.context = context;
        this.sectionResourceId = sectionResourceId;
        this.textResourceId = textResourceId;
        this.baseAdapter = baseAdapter;
    }

    public static class ReportSection {
        final int firstPosition;
        final CharSequence title;
        /**
         * Position of this header in this adapter, written by setSections.
         */
        int sectionedPosition;

        public ReportSection(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        SectionViewHolder(View view, int textResourceId) {
            super(view);
            title = view.findViewById(textResourceId);
        }
    }

    /**
     * Each header is placed before the item at its first position, counting the headers before it.
     */
    public void setSections(ReportSection[] newSections) {
        sections.clear();
        // The copy is sorted so the caller's array keeps its order, but the sections themselves
        // are shared and get their sectionedPosition overwritten.
        ReportSection[] sorted = newSections.clone();
        Arrays.sort(sorted, (a, b) -> Integer.compare(a.firstPosition, b.firstPosition));
        int offset = 0;
        for (ReportSection section : sorted) {
            // Each earlier header pushes this one down by one: first positions 0 and 3 give
            // headers at 0 and 4. Two sections with the same first position become two consecutive
            // headers.
            section.sectionedPosition = section.firstPosition + offset;
            // Keys arrive in ascending order, which SparseArray.append expects for a cheap append
            // and which the break in sectionedPositionToPosition relies on.
            sections.append(section.sectionedPosition, section);
            offset++;
        }
        notifyDataSetChanged();
    }

    private boolean isSectionHeaderPosition(int position) {
        return sections.get(position) != null;
    }

    /**
     * Counts the headers at or before the position, in ascending key order. With headers at 0 and
     * 4, position 2 passes one header and maps to 1, and position 5 passes both and maps to 3.
     */
    private int sectionedPositionToPosition(int sectionedPosition) {
        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (sections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            offset--;
        }
        return sectionedPosition + offset;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = LayoutInflater.from(context).inflate(sectionResourceId, parent, false);
            return new SectionViewHolder(view, textResourceId);
        }
        // Undoes the shift of one made in getItemViewType, so the wrapped adapter sees its own
        // view types.
        return baseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeaderPosition(position)) {
            ((SectionViewHolder) holder).title.setText(sections.get(position).title);
        } else {
            baseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isSectionHeaderPosition(position)) {
            return SECTION_TYPE;
        }
        return baseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    @Override
    public int getItemCount() {
        // Every header adds one row to the wrapped adapter's count.
        return baseAdapter.getItemCount() + sections.size();
    }
}
