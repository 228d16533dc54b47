/*
 * Shows one file category in a RecyclerView and tracks paging. setData loads page 0, and each
 * scroll to the last item asks the host activity for the next page. loadMoreResult appends that
 * page. A loading state blocks repeated requests until a page arrives, and a page shorter than 50
 * items ends paging. The check list is shared with the adapter and the caller.
 */
package hpl.kivii.choosefile.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hpl.kivii.choosefile.bean.FileBean;
import hpl.kivii.choosefile.databinding.FragmentFileListBinding;
import hpl.kivii.choosefile.listener.OnCheckChangeListener;
import hpl.kivii.choosefile.listener.OnLoadMoreListener;
import hpl.kivii.choosefile.util.FileLoader;

import java.util.ArrayList;

/**
 * 一个文件分类的列表，滑到底部时向Activity请求下一页
 */
public class FileListFragment extends Fragment {

    /**
     * Set only by newInstance.
     */
    private int fileType;
    /**
     * Shared with whoever created the fragment, and the adapter changes it in place.
     */
    private ArrayList<FileBean> checkList;
    private final ArrayList<FileBean> fileList = new ArrayList<>();
    private FileAdapter adapter;
    /**
     * Index of the last page loaded. Requests ask for page + 1.
     */
    private int page;
    /**
     * Kept even while there is no view, and applied to the adapter when the view is created.
     */
    private int state = FileAdapter.STATE_NORMAL;

    public static FileListFragment newInstance(int type, ArrayList<FileBean> checkList) {
        FileListFragment fragment = new FileListFragment();
        fragment.fileType = type;
        fragment.checkList = checkList;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        FragmentFileListBinding binding = FragmentFileListBinding.inflate(inflater, container, false);
        if (checkList == null) {
            checkList = new ArrayList<>();
        }
        // Left null if the activity does not implement OnCheckChangeListener.
        OnCheckChangeListener listener = getActivity() instanceof OnCheckChangeListener
                ? (OnCheckChangeListener) getActivity() : null;
        adapter = new FileAdapter(requireContext(), fileList, checkList, listener);
        adapter.setState(state);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        binding.rvContent.setLayoutManager(layoutManager);
        binding.rvContent.setAdapter(adapter);
        binding.rvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // 显示到最后一项（加载更多）时请求下一页
                if (state == FileAdapter.STATE_NORMAL
                        && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1
                        && getActivity() instanceof OnLoadMoreListener) {
                    // Switching to LOADING first stops the scroll events that keep arriving from
                    // sending the same request again.
                    setState(FileAdapter.STATE_LOADING);
                    ((OnLoadMoreListener) getActivity()).onLoadMore(fileType, page + 1);
                }
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without a view, setData and loadMoreResult still update fileList and state. The new
        // adapter shows them later.
        adapter = null;
    }

    public int getFileType() {
        return fileType;
    }

    public void setData(ArrayList<FileBean> data) {
        fileList.clear();
        fileList.addAll(data);
        page = 0;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // A first page of 50 stays NORMAL. A page of 49 or fewer sets NO_MORE and stops paging.
        setState(data.size() < FileLoader.PAGE_SIZE ? FileAdapter.STATE_NO_MORE : FileAdapter.STATE_NORMAL);
    }

    public void loadMoreResult(ArrayList<FileBean> data) {
        // The page count rises when a page arrives, not when it is requested.
        page++;
        fileList.addAll(data);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        setState(data.size() < FileLoader.PAGE_SIZE ? FileAdapter.STATE_NO_MORE : FileAdapter.STATE_NORMAL);
    }

    public void clearCheck() {
        if (adapter != null) {
            adapter.clearCheck();
        } else if (checkList != null) {
            checkList.clear();
        }
    }

    private void setState(int state) {
        this.state = state;
        if (adapter != null) {
            adapter.setState(state);
        }
    }
}
