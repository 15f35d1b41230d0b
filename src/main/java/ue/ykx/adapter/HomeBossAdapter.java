/*
 * Shows a list of HomeBoss entries in a RecyclerView, each row an image resource and a name
 * inflated from item_home_boss. The list passed in is kept by reference and read on each bind and
 * count. Row clicks go through the ViewHolder, which forwards the view and its position to the
 * OnItemClickListener that was current when that holder was created.
 */
package ue.ykx.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

import ue.ykx.R;
import ue.ykx.util.HomeBoss;

public class HomeBossAdapter extends RecyclerView.Adapter<HomeBossAdapter.ViewHolder> {
    private List<HomeBoss> bosses;
    /**
     * Read only in onCreateViewHolder, so set it before the RecyclerView creates rows; holders
     * made earlier keep the listener they were given.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener{
       void onItemClick(View view,int pos);
    }
    public HomeBossAdapter(List<HomeBoss> bosses){
        this.bosses=bosses;
    }
    @Override
    public HomeBossAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_boss,parent,false);
        return new HomeBossAdapter.ViewHolder(view,onItemClickListener);
    }

    @Override
    public void onBindViewHolder(HomeBossAdapter.ViewHolder holder, int position) {
        HomeBoss boss = bosses.get(position);
        // The value from getImageView is used as a drawable resource id.
        holder.image.setImageResource(boss.getImageView());
        holder.name.setText(boss.getName());
    }

    @Override
    public int getItemCount() {
        return bosses.size();
    }
    @NBSInstrumented
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView name;
        private OnItemClickListener listener;
       public ViewHolder(View view,OnItemClickListener listener){
            super(view);
            image=(ImageView)view.findViewById(R.id.id_book_image);
            name =(TextView)view.findViewById(R.id.id_book_name);
            this.listener = listener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // The position is read at click time, so it follows the holder's current place in the
            // list; the instrumentation calls bracket this listener call.
            listener.onItemClick(v,this.getPosition());
            NBSActionInstrumentation.onClickEventExit();
        }
    }
    public void setOnItemClickListener(HomeBossAdapter.OnItemClickListener listener){
        this.onItemClickListener = listener;
    }
}
