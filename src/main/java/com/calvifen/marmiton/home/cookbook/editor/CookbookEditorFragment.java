package com.calvifen.marmiton.home.cookbook.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.EditText;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.RecyclerViewClickListener;
import com.calvifen.marmiton.base.model.WS.response.BooleanResponse;
import com.calvifen.marmiton.base.model.entity.Category;
import com.calvifen.marmiton.base.model.manager.CategoryManager;
import com.calvifen.marmiton.base.model.manager.ThreadManager;

import java.util.ArrayList;

/**
 * The cookbook's category editor. Mode 1 picks the category the selected recipes move to (result
 * bundle "cookbook_editor_category"); mode 2 renames the user's categories, a row swiped left
 * asking for the new name, and hands the list back when closed ("cookbook_editor_categories").
 * The result goes to the target fragment's onActivityResult under its request code.
 */
public class CookbookEditorFragment extends DialogFragment implements RecyclerViewClickListener, SwipeRightCallback.SwipeCallback {

    private ArrayList<Category> categories;
    private int mode;
    private RecyclerView recyclerView;
    private ThreadManager.BooleanManagerListener listenerCategory;

    public static CookbookEditorFragment newInstance(ArrayList<Category> categories, int mode) {
        CookbookEditorFragment fragment = new CookbookEditorFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("categories", categories);
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        categories = getArguments().getParcelableArrayList("categories");
        mode = getArguments().getInt("mode");

        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new CookbookEditorAdapter(categories, this, mode == 2, -1));
        if (mode == 2) {
            recyclerView.addItemDecoration(new AnimationCollapseItemDecorator());
            new ItemTouchHelper(new SwipeRightCallback(getContext(), recyclerView, this)).attachToRecyclerView(recyclerView);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setView(recyclerView);
        if (mode == 2) {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("cookbook_editor_categories", categories);
                    sendResult(bundle);
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onItemClick(int position) {
        if (mode == 1) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("cookbook_editor_category", categories.get(position));
            sendResult(bundle);
            dismiss();
        }
    }

    @Override
    public void onRightSwipe(SwipeRightCallback callback, final int position) {
        final Category category = categories.get(position);
        final EditText editText = new EditText(getContext());
        editText.setText(category.getLabel());
        new AlertDialog.Builder(getContext())
                .setView(editText)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String label = editText.getText().toString();
                        // Kept in listenerCategory: the manager holds its listener weakly.
                        CategoryManager.putCategory(getContext(), category.getGuid(), label, listenerCategory = new ThreadManager.BooleanManagerListener() {
                            @Override
                            public void onLoadSuccess(BooleanResponse response) {
                                if (response.isSuccess()) {
                                    category.setLabel(label);
                                }
                                recyclerView.getAdapter().notifyItemChanged(position);
                            }

                            @Override
                            public void onLoadError(int errorResponse) {
                                recyclerView.getAdapter().notifyItemChanged(position);
                            }
                        });
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        recyclerView.getAdapter().notifyItemChanged(position);
                    }
                })
                .show();
    }

    private void sendResult(Bundle bundle) {
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent().putExtra("bundle", bundle));
        }
    }
}
