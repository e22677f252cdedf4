/*
 * Full-screen dialog that loads recommended users into a three-column avatar grid and lets the
 * user submit them in one tap. tryShow checks canShow, and then showDialog builds the fragment,
 * attaches any given listeners and shows it. onCreate obtains the view model before onCreateView
 * runs, because initViews builds the adapter that reads viewModel.recommendedUsers and then starts
 * the list fetch. The list observer fills that shared list and rebinds the button to
 * submitRecommendation, whose status observer dismisses the dialog on success. On dismiss, each
 * listed user's id is passed to TornenixManager.
 */
package app.recommend.dialog;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;
import com.candyme.talk.R;
import com.weldalia.sweetmechat.view.GradientColorTextView;

import app.api.Resource;
import app.model.UserProfile;
import app.net.ViewAnimationsKt;
import app.tornenix.TornenixManager;
import app.util.DialogCallbacks;
import app.util.ScreenUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewUserRecommendDialog extends DialogFragment {
    public static final String EMPTY_STRING = "";
    public RecyclerView gridView;

    /**
     * Its items field is the same list object as viewModel.recommendedUsers.
     */
    public BabyAdapter adapter;
    public NewUserRecommendViewModel viewModel;
    public DialogCallbacks.OnDismissListener dismissListener;
    public DialogCallbacks.OnShowListener showListener;
    public ObjectAnimator titleAnimator;
    public ObjectAnimator buttonAnimator;
    public View btnWrapper;
    public TextView btn;

    /**
     * dismissAllowingStateLoss lets the close button work even after the host's state has been
     * saved.
     */
    private void onCancelClick(View view) {
        FlurryAgent.logEvent("wk_cancel_rec_list");
        dismissAllowingStateLoss();
    }

    /**
     * The View parameter is there so the method can also serve as the retry click listener on the
     * error path. Each call attaches a new observer to whatever fetchRecommendList returns.
     */
    private void bindViewModel(View view) {
        viewModel.fetchRecommendList().observe(getViewLifecycleOwner(), listResource -> {
            // On success, the grid is filled and the button becomes the submit action.
            if (Resource.isSuccess(listResource)) {
                refreshItems(listResource.getData());
                btnWrapper.setClickable(true);
                btnWrapper.setOnClickListener(this::submitRecommendation);
                btn.setText(R.string.new_user_recommend_dialog_btn);
            } else if (Resource.isError(listResource)) {
                // On error, the button becomes a retry that runs bindViewModel again.
                Toast.makeText(getActivity(), R.string.click_to_refresh, Toast.LENGTH_SHORT).show();
                btnWrapper.setClickable(true);
                btnWrapper.setOnClickListener(this::bindViewModel);
                btn.setText(R.string.meet_network_error_retry_btn);
            } else if (Resource.isLoading(listResource)) {
                // While loading, the button cannot be clicked.
                btnWrapper.setClickable(false);
                btn.setText(R.string.loading);
            }
        });
    }

    /**
     * Clears and refills the list in place instead of replacing it, because the adapter's items
     * field points at this same list object.
     */
    private void refreshItems(List<UserProfile> data) {
        viewModel.recommendedUsers.clear();
        viewModel.recommendedUsers.addAll(data);
        adapter.notifyDataSetChanged();
    }

    private void initViews(View view) {
        GradientColorTextView title = view.findViewById(R.id.title);
        title.setGradientColors(Color.parseColor("#EE44FF"), Color.parseColor("#0D6CFF"));
        title.setSelected(true);
        btnWrapper = view.findViewById(R.id.btn_wrapper);
        btn = view.findViewById(R.id.btn);
        ViewAnimationsKt.applyHeartBeatAnim(btnWrapper);
        ViewAnimationsKt.applyHeartBeatAnim(btn);
        view.findViewById(R.id.close).setOnClickListener(this::onCancelClick);
        // The grid and adapter must exist before bindViewModel, because its success path calls
        // adapter.notifyDataSetChanged.
        initGridView(view);
        bindViewModel(btnWrapper);
    }

    private void initGridView(View view) {
        gridView = view.findViewById(R.id.grid);
        gridView.setLayoutManager(new GridLayoutManager(view.getContext(), 3));
        gridView.setAdapter(adapter = new BabyAdapter());

        // The spacing is about 1.1% of the screen width. For example, 1080 px gives 11.9988, which
        // truncates to 11.
        final int itemSpacing = (int) (0.01111 * ScreenUtils.getScreenWidth(view.getContext()));

        gridView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // getChildAdapterPosition can return -1 (NO_POSITION). Since -1 % 3 is -1, that
                // case falls to default and gets first-row spacing.
                int childAdapterPosition = parent.getChildAdapterPosition(view);
                // Left column gets the full gap on its right, the middle column half on each side,
                // and the right column the full gap on its left. With 11, both column gaps come to
                // 11 + 5 = 16 px.
                switch (childAdapterPosition % 3) {
                    case 0:
                        outRect.right = itemSpacing;
                        break;
                    case 1:
                        outRect.right = itemSpacing / 2;
                        outRect.left = itemSpacing / 2;
                        break;
                    default:
                        outRect.left = itemSpacing;
                        break;
                }

                // Positions 0 to 2 get a bottom half-gap and later items a top half-gap. With 11,
                // rows 0 and 1 are 10 px apart and each later pair of rows 5 px.
                if (childAdapterPosition < 3) {
                    outRect.bottom = itemSpacing / 2;
                } else {
                    outRect.top = itemSpacing / 2;
                }
            }
        });
    }

    private void submitRecommendation(View v) {
        // Disabling the button blocks a second click while the request is pending.
        btnWrapper.setClickable(false);
        FlurryAgent.logEvent("wk_click_rec_list");
        // The observer of an earlier click is removed first, so each status is handled once.
        viewModel.statusLiveData.removeObservers(getViewLifecycleOwner());
        viewModel.fetchStatus().observe(getViewLifecycleOwner(), status -> {
            // On SUCCESS the dialog closes, and onDismiss then processes the listed users.
            if (status == Resource.Status.SUCCESS) {
                btnWrapper.setClickable(true);
                dismissAllowingStateLoss();
                Toast.makeText(getActivity(), "Nice to meet you!", Toast.LENGTH_SHORT).show();
            } else if (status == Resource.Status.ERROR) {
                btnWrapper.setClickable(true);
                // The retry calls submitRecommendation again with the original view. Because the
                // status is now ERROR, fetchStatus starts a fresh request.
                btnWrapper.setOnClickListener(view -> submitRecommendation(v));
                btn.setText(R.string.meet_network_error_retry_btn);
                Toast.makeText(getActivity(), R.string.click_to_refresh, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The listeners live only in plain fields set by showDialog, so a dialog the framework
     * recreates has none.
     */
    private void setOnDismissListener(DialogCallbacks.OnDismissListener listener) {
        dismissListener = listener;
    }

    private void setOnShowListener(DialogCallbacks.OnShowListener listener) {
        showListener = listener;
    }

    /**
     * The window changes run after super.onActivityCreated. They make the window background
     * transparent, dim what lies behind to 0.7, and stretch the window to the display's full pixel
     * width and height.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                super.onActivityCreated(savedInstanceState);

                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams lps = window.getAttributes();
                DisplayMetrics dm = getResources().getDisplayMetrics();
                lps.dimAmount = 0.7f;
                lps.width = dm.widthPixels;
                lps.height = dm.heightPixels;
                window.setAttributes(lps);
            }
        } else {
            super.onActivityCreated(savedInstanceState);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProvider(this) scopes the view model to this fragment, so the list and the
        // submit status outlive view recreation. It must be set here, before onCreateView builds
        // the adapter that reads it.
        viewModel = new ViewModelProvider(this).get(NewUserRecommendViewModel.class);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Before the fragment's view becomes the dialog content: requesting a window feature after
        // content is added throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The show event is logged each time the dialog is shown, and then forwarded to the
        // optional listener.
        dialog.setOnShowListener(shownDialog -> {
            FlurryAgent.logEvent("wk_show_rec_list");
            if (showListener != null) {
                showListener.onShow(shownDialog);
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; initViews then wires the views and starts
        // loading the list.
        View contentView = inflater.inflate(R.layout.dialog_new_user_recommend, container, false);
        initViews(contentView);
        return contentView;
    }

    @Override
    public void onDestroy() {
        // Clearing the listener here keeps the fragment from holding the caller's callback after
        // destruction.
        dismissListener = null;
        super.onDestroy();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The caller is notified before the listed users are processed.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        // A lure reply is scheduled for every listed user on dismiss, whether or not the submit
        // succeeded. A null or non-numeric userId makes Long.parseLong throw, which skips the
        // remaining users and super.onDismiss.
        List<UserProfile> userProfileList = viewModel.recommendedUsers;
        for (int i = 0; i < userProfileList.size(); i++) {
            UserProfile userProfile = userProfileList.get(i);
            TornenixManager.Companion.scheduleFastTornenix(Long.parseLong(userProfile.userId));
        }
        // Clearing the listener afterwards means a repeated onDismiss does not call it again.
        dismissListener = null;
        super.onDismiss(dialog);
    }

    /**
     * Returns true only when the dialog was handed to the fragment manager, and false when canShow
     * rejected the activity.
     */
    public static boolean tryShow(FragmentActivity activity,
                                  DialogCallbacks.OnDismissListener dismissListener,
                                  DialogCallbacks.OnShowListener onShowListener) {
        if (canShow(activity)) {
            showDialog(activity, activity.getSupportFragmentManager(), dismissListener, onShowListener);
            return true;
        }
        return false;
    }

    public static boolean canShow(FragmentActivity activity) {
        // Requires a non-null activity that is not finishing, and a support manager whose state
        // is not saved yet.
        return activity != null && !activity.isFinishing() && !activity.getSupportFragmentManager().isStateSaved();
    }

    /**
     * DialogFragment.show commits a fragment transaction, and a commit after the state is saved
     * throws, which is why tryShow checks canShow first. The class name is used as the fragment
     * tag, and null listeners are simply not set.
     */
    public static void showDialog(FragmentActivity activity, FragmentManager manager,
                             DialogCallbacks.OnDismissListener onDismissListener,
                             DialogCallbacks.OnShowListener showListener) {
        NewUserRecommendDialog dialog = new NewUserRecommendDialog();
        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
        if (showListener != null) {
            dialog.setOnShowListener(showListener);
        }
        dialog.show(manager, NewUserRecommendDialog.class.getName());
    }

    /**
     * Wraps a single key and value in a new HashMap.
     */
    private Map<String, String> buildParams(String key, String text) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, text);
        return map;
    }

    /**
     * As an inner class it reads the enclosing fragment's viewModel, so it can only be built after
     * onCreate has set it.
     */
    public class BabyAdapter extends RecyclerView.Adapter<BabyAdapter.BabyViewHolder> {
        public final List<UserProfile> items;

        public BabyAdapter() {
            items = NewUserRecommendDialog.this.viewModel.recommendedUsers;
        }

        @NonNull
        @Override
        public BabyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View baby = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_new_user_recommend_baby_item, parent, false);
            return new BabyViewHolder(baby);
        }

        @Override
        public void onBindViewHolder(@NonNull BabyViewHolder holder, int position) {
            // Glide.with(itemView) ties the avatar request to that view. The placeholder shows
            // until the image loads, and the image is center-cropped into the slot.
            UserProfile profile = items.get(position);
            Glide.with(holder.itemView)
                    .load(profile.getAvatar())
                    .placeholder(R.drawable.ic_loading_default)
                    .centerCrop()
                    .into(holder.avatarView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class BabyViewHolder extends RecyclerView.ViewHolder {
            public ImageView avatarView;

            public BabyViewHolder(View itemView) {
                super(itemView);
                // The avatar is looked up once per holder and reused on each bind.
                avatarView = itemView.findViewById(R.id.profile);
            }
        }
    }

}
