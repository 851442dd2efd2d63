/*
 * Paged, searchable vehicle list screen. initParam reads the vin filter and canCloseAeb flag from
 * the intent, styles the status bar and wires up the views. onResume loads the first page or
 * refreshes rows that are already loaded. Three request paths share pageNo, pageSize and
 * hasMoreData: refreshVehicleList resets to page 1 and replaces the rows, loadMoreVehicles appends
 * the next page when scrolling reaches the bottom, and updateVehicleList fetches every loaded row
 * again in one request. Each subscription goes into disposables, which onDestroy clears, and
 * tapping a row opens VehicleDetailActivity with its vin.
 */
package net.mivabex.opmsdk.vehiclelist;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.base.BaseActivity;
import net.mivabex.opmsdk.detail.VehicleDetailActivity;
import net.mivabex.opmsdk.http.service.MivabexApiTask;
import net.mivabex.opmsdk.models.VehicleListItemModel;
import net.mivabex.opmsdk.models.VehicleListRequest;
import net.mivabex.opmsdk.utils.AppUtils;
import net.mivabex.opmsdk.utils.LocationManager;
import net.mivabex.opmsdk.widgets.RecyclerViewItemDecoration;

public class VehicleListActivity extends BaseActivity {

    /**
     * Number of the last page requested. refreshVehicleList sets it to 1, loadMoreVehicles raises
     * it by one, and a failed loadMoreVehicles lowers it again.
     */
    private int pageNo = 1;
    /**
     * A response with fewer rows than this marks the end of the data through hasMoreData.
     */
    private int pageSize = 20;
    public VehicleListAdapter adapter;
    public CompositeDisposable disposables = new CompositeDisposable();

    private RecyclerView rvVehicleList;
    private ProgressBar progressBar;
    private ImageView btnBack;
    private LinearLayout llEmpty;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Sent as vinWord in every request. initParam overwrites it with the "vin" extra, which makes
     * it null when the intent has no such extra.
     */
    public String searchVin = "";
    /**
     * Passed on unchanged to the detail screen for each tapped row.
     */
    public boolean canCloseAeb = true;

    /**
     * Gates scroll-triggered loading. An empty or short page sets it false, and refreshVehicleList
     * recomputes it only when the first page has rows.
     */
    public boolean hasMoreData = true;

    @Override
    public int getContentLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_vehicle_list;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initParam(Bundle bd) {
        super.initParam(bd);
        searchVin = getIntent().getStringExtra("vin");
        // The flag stays true unless the launching intent sets it explicitly.
        canCloseAeb = getIntent().getBooleanExtra("canCloseAeb", true);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23 on; older devices get a dark gray bar
        // instead, because their status-bar icons stay light.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //更改状态栏字体颜色
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            //更改状态栏背景颜色
            getWindow().setStatusBarColor(Color.parseColor("#F5F6F9"));
        } else {
            getWindow().setStatusBarColor(Color.DKGRAY);
        }
        initLayout();
    }

    private void initLayout() {
        llEmpty = findViewById(R.ViewIds.ll_no_data);
        refreshLayout = findViewById(R.ViewIds.refresh_vehicle_list);
        btnBack = findViewById(R.ViewIds.btn_back);
        progressBar = findViewById(R.ViewIds.progress_bar_vehicle_list);
        rvVehicleList = findViewById(R.ViewIds.rcv_vehicle_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvVehicleList.setLayoutManager(layoutManager);
        adapter = new VehicleListAdapter();
        rvVehicleList.addItemDecoration(new RecyclerViewItemDecoration(48));
        rvVehicleList.setAdapter(adapter);
        // The fast-click check drops repeated taps, so a quick double tap opens only one detail
        // screen.
        adapter.setOnItemClickListener(model -> {
            //跳转到车辆详情
            if (AppUtils.isFastClick()) {//快速点击
                return;
            }
            Intent intent = new Intent(VehicleListActivity.this, VehicleDetailActivity.class);
            intent.putExtra("vin", model.vin);
            intent.putExtra("canCloseAeb", canCloseAeb);
            startActivity(intent);
        });
        //设置刷新事件监听
        refreshLayout.setOnRefreshListener(this::refreshVehicleList);
        //设置刷新图标颜色
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_FF436EFF));

        // onScrolled fires many times near the bottom; loadMoreVehicles starts no second load while
        // one is already running, so pageNo advances once per page.
        rvVehicleList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 当列表到达底部时触发加载更多
                if (hasMoreData && !recyclerView.canScrollVertically(1)) {
                    if (hasMoreData) {
                        if (!recyclerView.canScrollVertically(1)) {
                            // 列表到底部，加载更多数据
                            new Handler(Looper.getMainLooper()).post(() -> loadMoreVehicles());
                        }
                    }
                }
            }
        });

        btnBack.setOnClickListener(v -> finish());
    }

    @Override
    public void initViewObservable() {
        super.initViewObservable();
    }

    @Override
    public void refreshPage() {
        refreshVehicleList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, for example back from the detail view, so the rows
        // already shown are brought up to date.
        updateVehicleList();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear disposes every pending request, so no response callback touches the views after
        // destruction.
        disposables.clear();
    }

    /**
     * 车辆列表数据初始化
     */
    public void refreshVehicleList() {
        // A refresh always restarts paging, so a later loadMoreVehicles asks for page 2.
        pageNo = 1;
        VehicleListRequest request = new VehicleListRequest();
        request.lat = LocationManager.getInstance().getLatitude();
        request.lng = LocationManager.getInstance().getLongitude();
        request.pageNo = pageNo;
        request.pageSize = pageSize;
        request.vinWord = searchVin;

        Disposable disposable = MivabexApiTask.getInstance().getApiService().getVehicleList(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(Throwable::printStackTrace)
                .subscribe(result -> {
                    progressBar.setVisibility(View.GONE);
                    // On a non-10000 code only the spinner stops; the rows and the empty view keep
                    // their current state.
                    if (result == null || !result.getCode().equals("10000")) {
                        refreshLayout.setRefreshing(false);
                        return;
                    }
                    if (result.getData().vehicleBaseInfoDTOList.size() == 0) {
                        refreshLayout.setRefreshing(false);
                        llEmpty.setVisibility(View.VISIBLE);
                    } else if (result.getData() != null && result.getData().vehicleBaseInfoDTOList.size() > 0) {
                        llEmpty.setVisibility(View.GONE);
                        List<VehicleListItemModel> list = result.getData().vehicleBaseInfoDTOList;
                        adapter.replaceData(list);
                        refreshLayout.setRefreshing(false);
                        // With pageSize 20, a full page of 20 rows keeps paging on, while 13 rows
                        // turns it off.
                        hasMoreData = list.size() >= pageSize;
                    }
                }, throwable -> {
                    // Any error hides the progress bar and spinner and shows the empty view.
                    progressBar.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    llEmpty.setVisibility(View.VISIBLE);
                });
        // Kept in disposables so that onDestroy can cancel it.
        disposables.add(disposable);
    }

    /**
     * 以一页获取已加载的车辆列表数据用于更新
     */
    public void updateVehicleList() {

        // 车辆列表为空时为车辆列表初始化，暂时无需更新列表信息
        if (adapter.data.size() == 0) {
            // With nothing loaded yet there is nothing to update, so the first page is fetched
            // instead.
            refreshVehicleList();
            return;
        }

        VehicleListRequest request = new VehicleListRequest();
        request.lat = LocationManager.getInstance().getLatitude();
        request.lng = LocationManager.getInstance().getLongitude();
        request.pageNo = 1;
        // One request spans twice the loaded page count: after pages 1 to 3 have loaded (pageNo
        // 3), it asks for 3 * 20 * 2 = 120 rows, which covers all 60 loaded rows.
        request.pageSize = pageNo * pageSize * 2;
        request.vinWord = searchVin;
        Disposable disposable = MivabexApiTask.getInstance().getApiService().getVehicleList(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(Throwable::printStackTrace)
                .subscribe(result -> {
                    // This path shows no spinner, so a failed update changes nothing on screen.
                    if (result == null || !result.getCode().equals("10000")) {
                        return;
                    }
                    if (result.getData().vehicleBaseInfoDTOList.size() == 0) {

                    } else if (result.getData() != null && result.getData().vehicleBaseInfoDTOList.size() > 0) {

                        List<VehicleListItemModel> list = result.getData().vehicleBaseInfoDTOList;
                        // The rows go to updateData instead of replaceData, and pageNo and
                        // hasMoreData are left as they were.
                        adapter.updateData(list);
                    }
                }, Throwable::printStackTrace);
        disposables.add(disposable);

    }

    /**
     * 加载更多车辆列表数据
     */
    public void loadMoreVehicles() {
        // The loading footer shows while a page is on its way.
        if (adapter.isLoading()) return;
        adapter.startLoading();
        VehicleListRequest request = new VehicleListRequest();
        request.lat = LocationManager.getInstance().getLatitude();
        request.lng = LocationManager.getInstance().getLongitude();
        // pageNo advances before the request and is rolled back on failure, so a failed page is
        // asked for again on the next attempt.
        request.pageNo = ++pageNo;
        request.pageSize = pageSize;
        request.vinWord = searchVin;

        Disposable disposable = MivabexApiTask.getInstance().getApiService().getVehicleList(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(Throwable::printStackTrace)
                .subscribe(result -> {
                    // stopLoading runs in both the success and the error callback, so the loading
                    // guard is released however the request ends.
                    adapter.stopLoading();

                    if (result == null || !result.getCode().equals("10000")) {
                        return;
                    }
                    if (result.getData().vehicleBaseInfoDTOList.size() == 0) {
                        // After pages 1 to 3 have loaded, an empty page 4 stops further loading
                        // and leaves pageNo at 4 until the next refresh resets it.
                        hasMoreData = false;

                    } else if (result.getData() != null && result.getData().vehicleBaseInfoDTOList.size() > 0) {

                        List<VehicleListItemModel> list = result.getData().vehicleBaseInfoDTOList;
                        adapter.addData(list);
                        // A page of 7 rows sets this false, so scrolling to the bottom loads
                        // nothing more.
                        hasMoreData = list.size() >= pageSize;
                    }
                }, throwable -> {
                    adapter.stopLoading();
                    pageNo--;
                });
        disposables.add(disposable);
    }
}
