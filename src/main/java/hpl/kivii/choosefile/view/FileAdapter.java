/*
 * Lists one group's files in a RecyclerView and appends a footer row that shows the paging state.
 * Tapping a file row first asks the OnCheckChangeListener through beforeCheck. If allowed, the
 * file is toggled in the caller-owned checkedList, that row is redrawn and the change is reported
 * with onCheckedChange. Image files show a Glide thumbnail, and tapping it opens
 * ImagePreviewActivity over the paths of all loaded files. The footer state is set through
 * setState, which posts its redraw to the main looper.
 */
package hpl.kivii.choosefile.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import hpl.kivii.choosefile.R;
import hpl.kivii.choosefile.bean.FileBean;
import hpl.kivii.choosefile.listener.OnCheckChangeListener;
import hpl.kivii.choosefile.util.FileTypeUtils;
import hpl.kivii.choosefile.view.imagepreview.ImagePreviewActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The last position is always the footer: with 10 files, positions 0-9 are TYPE_NORMAL and
     * position 10 is TYPE_LOAD_MORE.
     */
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_LOAD_MORE = 1;

    /**
     * Footer states; a value outside these three leaves the footer as it was last drawn.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_NO_MORE = -1;

    private final ArrayList<FileBean> fileList;
    /**
     * Held by reference, not copied, so adds and removes made here are seen by whoever passed the
     * list in.
     */
    private final ArrayList<FileBean> checkedList;
    private final Context context;
    private final Handler mainHandler;
    private final RequestManager requestManager;
    private final OnCheckChangeListener listener;
    /**
     * Current footer state, starting at STATE_NORMAL (0).
     */
    private int state;
    /**
     * One animation instance, loaded here and shared by every footer holder.
     */
    private final Animation animation;

    public FileAdapter(Context context,
                       ArrayList<FileBean> fileList,
                       ArrayList<FileBean> checkedList,
                       OnCheckChangeListener listener) {
        this.context = context;
        this.animation = AnimationUtils.loadAnimation(context, R.anim.progress);
        this.fileList = fileList;
        this.checkedList = checkedList;
        this.listener = listener;
        this.requestManager = Glide.with(context);
        this.mainHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * Empties the shared checked list and redraws every row so all check marks go back to circles.
     */
    public void clearCheck() {
        if (!checkedList.isEmpty()) {
            checkedList.clear();
        }
        notifyDataSetChanged();
    }

    public void setState(int state) {
        // Only the footer row is redrawn. The notify is posted to the main looper, so a caller on
        // a background thread does not touch the RecyclerView directly.
        this.state = state;
        mainHandler.post(() -> notifyItemChanged(getItemCount() - 1));
    }

    @Override
    public int getItemViewType(int position) {
        return position < fileList.size() ? TYPE_NORMAL : TYPE_LOAD_MORE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_NORMAL) {
            return new FileViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_file, parent, false),
                    checkedList, requestManager);
        } else {
            return new LoadMoreViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_load_more, parent, false),
                    animation);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FileViewHolder) {
            // The click handlers below capture this bind's file and position.
            FileBean info = fileList.get(position);
            ((FileViewHolder) holder).bind(
                    info,
                    v -> {
                        // 选中前先交给监听器判断是否允许选中
                        if (listener != null && !listener.beforeCheck(info, position)) {
                            return;
                        }
                        // Membership goes by FileBean equality: a checked file is removed and an
                        // unchecked one is added. Then only this row is redrawn before the
                        // listener updates its count.
                        if (checkedList.contains(info)) {
                            checkedList.remove(info);
                        } else {
                            checkedList.add(info);
                        }
                        notifyItemChanged(position);
                        if (listener != null) {
                            listener.onCheckedChange();
                        }
                    },
                    v -> {
                        // The preview gets every loaded path, not only images, plus this position;
                        // the two line up because formatPaths keeps fileList's order.
                        Intent intent = new Intent(context, ImagePreviewActivity.class)
                                .putStringArrayListExtra("images", formatPaths())
                                .putExtra("position", position);
                        context.startActivity(intent);
                    });
        } else if (holder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder) holder).setState(state);
        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the footer, so even an empty list shows one row.
        return fileList.size() + 1;
    }

    private ArrayList<String> formatPaths() {
        ArrayList<String> list = new ArrayList<>();
        for (FileBean bean : fileList) {
            list.add(bean.getPath());
        }
        return list;
    }

    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        ImageView ivProgress;
        TextView tvMessage;
        Animation animation;

        public LoadMoreViewHolder(@NonNull View itemView, Animation animation) {
            super(itemView);
            this.animation = animation;
            ivProgress = itemView.findViewById(R.id.iv_progress);
            tvMessage = itemView.findViewById(R.id.tv_message);
        }

        /**
         * Loading shows the progress icon spinning; the normal and no-more states stop and hide it
         * and differ only in their message.
         */
        public void setState(int state) {
            Resources resources = tvMessage.getResources();
            if (state == STATE_NORMAL) {
                ivProgress.clearAnimation();
                ivProgress.setVisibility(View.GONE);
                tvMessage.setText(resources.getString(R.string.cf87_load_more));
            } else if (state == STATE_LOADING) {
                ivProgress.setVisibility(View.VISIBLE);
                ivProgress.startAnimation(animation);
                tvMessage.setText(resources.getString(R.string.cf87_loading));
            } else if (state == STATE_NO_MORE) {
                ivProgress.clearAnimation();
                ivProgress.setVisibility(View.GONE);
                tvMessage.setText(resources.getString(R.string.cf87_no_more));
            }
        }
    }

    public static class FileViewHolder extends RecyclerView.ViewHolder {
        ImageView ivType, ivCheck;
        TextView tvName, tvInfo;
        /**
         * Each holder keeps its own formatter, using the device locale read when the holder is
         * created.
         */
        SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        ArrayList<FileBean> checkedList;
        RequestManager requestManager;

        public FileViewHolder(View itemView, ArrayList<FileBean> checkedList, RequestManager requestManager) {
            super(itemView);
            ivType = itemView.findViewById(R.id.iv_type);
            tvName = itemView.findViewById(R.id.tv_name);
            tvInfo = itemView.findViewById(R.id.tv_info);
            ivCheck = itemView.findViewById(R.id.iv_check);
            this.checkedList = checkedList;
            this.requestManager = requestManager;
        }

        public void bind(FileBean fileBean, View.OnClickListener listener, View.OnClickListener onClickIcon) {
            boolean isCheck = checkedList.contains(fileBean);
            int iconRes = FileTypeUtils.getDrawable(fileBean.getName());
            // Images load through Glide with the type icon as placeholder and error image; other
            // files show only the icon.
            if (FileTypeUtils.isImage(fileBean.getName())) {
                requestManager
                        .load(fileBean.getPath())
                        .error(iconRes)
                        .placeholder(iconRes)
                        .centerCrop()
                        .into(ivType);
                ivType.setOnClickListener(onClickIcon);
            } else {
                ivType.setImageResource(iconRes);
                // Cleared so a recycled holder that last showed an image does not open the preview
                // for a non-image file.
                ivType.setOnClickListener(null);
            }
            tvName.setText(fileBean.getName());
            // The info line is the last-modified time as yyyy/MM/dd HH:mm, two spaces, then the
            // size as formatted by Formatter.
            tvInfo.setText(
                    String.format("%s  %s",
                            DATE_FORMAT.format(new Date(fileBean.getLastModified())),
                            Formatter.formatFileSize(itemView.getContext(), fileBean.getSize())));
            ivCheck.setImageResource(isCheck ? R.drawable.ic_check : R.drawable.ic_circle);
            // Replaced on each bind so the tap acts on the file now shown.
            itemView.setOnClickListener(listener);
        }

    }
}
