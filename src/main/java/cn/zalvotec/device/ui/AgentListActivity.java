/*
 * Shows the agent hierarchy as a drill-down tree: a list of the agents at the current level, and a
 * grid breadcrumb of the ancestors leading to it. Each agent list from the view model is indexed
 * by id and linked into parent and child lists. It is then either shown from the top level or
 * restored from what finish() saved to the per-account database and preferences. Picking an agent
 * ends the screen and hands the choice back, either as an activity result or as the CC call result
 * built in finish(). Expand state lives in each model's state field, and both adapters are built
 * on the shared lists, so every change is made in place and followed by notifyDataSetChanged.
 */
package cn.zalvotec.device.ui;

import android.animation.Animator;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.device.R;
import cn.zalvotec.device.adapter.AgentListAdapter;
import cn.zalvotec.device.adapter.ParentAgentAdapter;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.local.AgentBean;
import cn.zalvotec.device.data.local.AgentDatabase;
import cn.zalvotec.device.data.local.ParentBean;
import cn.zalvotec.device.data.remote.model.AgentModel;
import cn.zalvotec.device.viewmodel.AgentListViewModel;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AgentListActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRvAgentBranchNode;
    private GridView mGvAgentRootNode;

    /**
     * Agents shown in the branch list. The list adapter is built on this same object, so it is
     * only cleared and refilled, never reassigned.
     */
    List<AgentModel> mAgentList = new ArrayList<>();
    /**
     * Breadcrumb of ancestors, root first and ending with the current node. The grid adapter is
     * built on it, and saveCache persists its ids.
     */
    List<AgentModel> mParentAgentList = new ArrayList<>();
    /**
     * Maps agent id to model and is rebuilt on each list delivery. getParentAgents walks it by
     * ParentID, the restore code looks cached ids up in it, and the search screen receives it
     * whole.
     */
    HashMap<Integer, AgentModel> mAgentModelMap = new HashMap<>();

    private AgentListAdapter mAgentListAdapter;
    private ParentAgentAdapter mParentAgentAdapter;

    private AgentListViewModel mAgentListViewModel;
    /**
     * Mirrors the view model's loading flag so onClick can ignore the search button during a load.
     */
    private boolean mIsLoading = false;
    /**
     * Set by the reload button, and cleared by the list observer after it resets the view to the
     * top agents.
     */
    boolean forceRefresh = false;//应该强制刷新
    /**
     * Per instance. The first delivery that is neither a forced reload nor a user switch restores
     * the saved cache; later ones go through refreshData.
     */
    boolean isFirstLoad = true;
    private static final int AGENT_SEARCH_REQUEST_CODE = 0x8165;//代理列表searchActivity请求码
    private TextView mTvReturnToPreviousLevel;
    private String mCallId;
    private int mAgentId;
    private String mAgentName;
    private ImageView mIvBackToTop;
    private ImageView mIvHeadAgent;
    /**
     * Read from the device_key_agent_id extra, 0 when absent. A value of 1 hides the search button
     * and makes a pick return through the CC result instead of setResult.
     */
    private int agentType;
    private AnimationSet animationSet_out;
    private AnimationSet animationSet_in;

    /**
     * Multiplied by 360 to give the absolute rotation target, so each run adds one more full turn.
     */
    private int count = 1;//刷新次数
    private boolean animEnd = true;//刷新动画结束
    /**
     * Static, so it outlives this activity. A reload to the top level happens whenever the current
     * user id differs from the one last loaded in this process.
     */
    private static int lastUserId = 0;//用于记录运行切换用户记录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_list);
        mCallId = getIntent().getStringExtra("callId");

        agentType = getIntent().getIntExtra("device_key_agent_id", 0);
        initView();
        addListener(R.id.rl_return, R.id.tv_return_to_previous_level, R.id.iv_back_to_top, R.id.iv_head_agent, R.id.iv_head_right);
        subscribeUI();
    }

    private void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.agentlist_title);

        ImageView iv_head_right = findViewById(R.id.iv_head_right);
        if (agentType == 1) {
            iv_head_right.setVisibility(View.GONE);
        } else {
            iv_head_right.setVisibility(View.VISIBLE);
        }

        //添加刷新
        mIvHeadAgent = findViewById(R.id.iv_head_agent);
        mIvHeadAgent.setVisibility(View.VISIBLE);
        mIvHeadAgent.setImageResource(R.mipmap.icon_reload);

        mRvAgentBranchNode = findViewById(R.id.rv_agent_branch_node);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRvAgentBranchNode.setLayoutManager(layoutManager);
        mAgentListAdapter = new AgentListAdapter(this, mAgentList);
        mAgentListAdapter.setOnItemClickLitener(new AgentListAdapter.OnItemClickLitener() {
            @Override
            public void onItemSearchClick(AgentModel agentModel) {
                // In pick mode the choice is kept for finish() to send as the CC result. Otherwise
                // it goes back as AgentID and AgentName extras, and finish() then reports an error
                // to the CC call because mAgentId is still 0.
                if (agentType == 1) {
                    mAgentId = agentModel.AgentID;
                    mAgentName = agentModel.AgentName;
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("AgentID", agentModel.AgentID);
                    intent.putExtra("AgentName", agentModel.AgentName);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }

            @Override
            public void parentShow(AgentModel agentModel) {
                //展开父节点 刷新adapter
                mTvReturnToPreviousLevel.setVisibility(View.VISIBLE);
                mGvAgentRootNode.setVisibility(View.VISIBLE);
                // Old breadcrumb entries are set back to state 1 before the breadcrumb is rebuilt
                // from the given agent up to its root; the branch list itself is left unchanged.
                for (AgentModel model : mParentAgentList) {
                    model.state = 1;
                }
                mParentAgentList.clear();
                getParentAgents(agentModel);
                mParentAgentAdapter.notifyDataSetChanged();
            }
        });
        mRvAgentBranchNode.setAdapter(mAgentListAdapter);

        mGvAgentRootNode = findViewById(R.id.gv_agent_root_node);
        mParentAgentAdapter = new ParentAgentAdapter(mParentAgentList, this);
        mGvAgentRootNode.setAdapter(mParentAgentAdapter);
        mGvAgentRootNode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == mParentAgentList.size() - 1) {//如果点到是自身，直接返回
                    return;
                }
                // Tapping an ancestor makes it the current node: its children replace the branch
                // list and the breadcrumb is cut back to end at it. For example, with breadcrumb
                // A, B, C, tapping A shows A's children and leaves only A in the breadcrumb.
                AgentModel rootAgent = mParentAgentList.get(position);//分支据点

                // Collapsing first resets state on the outgoing rows, so no node below them keeps
                // state 0.
                for (AgentModel agentModel : mAgentList) {
                    closeChild(agentModel);//关闭据点的子节点
                }
                mAgentList.clear();//清除据点
                mAgentList.addAll(rootAgent.subAgentList);
                mAgentListAdapter.notifyDataSetChanged();//刷新分支据点列表

                for (AgentModel model : mParentAgentList) {
                    model.state = 1;
                }
                mParentAgentList.clear();
                getParentAgents(rootAgent);//向上查找父节点
                mParentAgentAdapter.notifyDataSetChanged();
            }
        });
        mTvReturnToPreviousLevel = findViewById(R.id.tv_return_to_previous_level);
        // Both animations are loaded once and reused by the scroll listener; the button starts
        // hidden.
        animationSet_out = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.icon_back_to_top_out);
        animationSet_in = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.icon_back_to_top_in);

        mIvBackToTop = findViewById(R.id.iv_back_to_top);
        mIvBackToTop.setVisibility(View.GONE);
        mIvBackToTop.startAnimation(animationSet_out);
        mRvAgentBranchNode.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                // A dy below 0 means the list is moving back toward its start. The button appears
                // once the first visible row is past 10, for example at position 11. Any other
                // scroll, including a dy of 0, hides it again.
                if (dy < 0) {
                    if (firstVisibleItemPosition > 10 && mIvBackToTop.getVisibility() == View.GONE) {//滑动超过10个显示返回顶部
                        mIvBackToTop.setVisibility(View.VISIBLE);
                        mIvBackToTop.startAnimation(animationSet_in);
                    }
                } else {//上滑
                    if (mIvBackToTop.getVisibility() == View.VISIBLE) {
                        mIvBackToTop.startAnimation(animationSet_out);
                        mIvBackToTop.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * 获取指定节点的所有父节点
     */
    private AgentModel getParentAgents(AgentModel agentModel) {
        // The recursion prepends each ancestor, so the list ends up root first with the starting
        // agent last. It stops at the first ParentID not found in the map, and marks each visited
        // agent with state 1. The return value is always null.
        if (agentModel != null) {
            agentModel.state = 1;
            mParentAgentList.add(0, agentModel);
            return getParentAgents(mAgentModelMap.get(agentModel.ParentID));
        }
        return null;
    }

    /**
     * 处理收起操作
     */
    public void closeChild(AgentModel treeModel) {
        // Leaves have no child list and are left untouched. Otherwise the node is marked state 1,
        // and only children still in state 0 are visited, so whole open subtrees are closed.
        if (treeModel.subAgentList == null) {
            return;
        }
        treeModel.state = 1;
        for (int i = 0, len = treeModel.subAgentList.size(); i < len; i++) {
            AgentModel item = treeModel.subAgentList.get(i);
            if (item.state == 0) {
                closeChild(item);//递归把子节点下面的展开也收起
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.iv_head_right) {//跳转到代理搜索页面
            // Ignored during a load. The search screen receives the whole id map, and its result
            // comes back through onActivityResult.
            if (mIsLoading) {
                return;
            }
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("AGENT_LIST", mAgentModelMap);
            startActivityForResult(intent, AGENT_SEARCH_REQUEST_CODE);
        } else if (id == R.id.tv_return_to_previous_level) {
            // With only the root in the breadcrumb, the root is put at the head of the branch
            // list, followed by its children, and marked state 0. The breadcrumb and its controls
            // are then cleared and hidden.
            if (mParentAgentList.size() <= 1) {//返回顶级父节点
                AgentModel topParent = mParentAgentList.get(0);
                for (AgentModel agentModel : mAgentList) {
                    closeChild(agentModel);
                }
                mAgentList.clear();
                mAgentList.add(topParent);//把最小等级节点加进去,证明已合并
                mAgentList.addAll(topParent.subAgentList);
                mAgentListAdapter.notifyDataSetChanged();

                for (AgentModel model : mParentAgentList) {
                    model.state = 1;
                }
                mParentAgentList.clear();

                topParent.state = 0;

                mTvReturnToPreviousLevel.setVisibility(View.GONE);
                mGvAgentRootNode.setVisibility(View.GONE);

            } else {
                // Otherwise the screen steps up one level. With breadcrumb A, B, C, the entry at
                // size minus 2 is B, so B's children fill the list and the breadcrumb is rebuilt
                // as A, B.
                AgentModel parentAgent = mParentAgentList.get(mParentAgentList.size() - 2);//获取前一个父节点
                for (AgentModel agentModel : mAgentList) {
                    closeChild(agentModel);
                }
                mAgentList.clear();
                mAgentList.addAll(parentAgent.subAgentList);
                mAgentListAdapter.notifyDataSetChanged();

                for (AgentModel model : mParentAgentList) {
                    model.state = 1;
                }
                mParentAgentList.clear();
                getParentAgents(parentAgent);
                mParentAgentAdapter.notifyDataSetChanged();
            }
        } else if (id == R.id.iv_back_to_top) {//返回顶部
            mRvAgentBranchNode.scrollToPosition(0);
        } else if (id == R.id.iv_head_agent) {//刷新
            // The list observer in subscribeUI reads this flag and resets to the top level. The
            // spin is skipped while one is still running, but the request is sent either way.
            forceRefresh = true;
            mAgentListViewModel.getAgentList(mUser.AgentId, mUser.UserAccount);
            refreshAnim();
        }
    }

    private void subscribeUI() {
        // The view model comes from ViewModelProviders with a factory wrapping a new repository,
        // so it is scoped to this activity.
        DeviceRepository repository = new DeviceRepository();
        AgentListViewModel.Factory factory = new AgentListViewModel.Factory(repository);
        mAgentListViewModel = ViewModelProviders.of(this, factory).get(AgentListViewModel.class);

        mAgentListViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                // Stored for onClick, and also used to show or dismiss the base class loading
                // dialog.
                mIsLoading = isLoading;
                if (isLoading) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });

        // Every delivery of the agent list runs the indexing, linking and display choice below.
        mAgentListViewModel.getAgentList(mUser.AgentId, mUser.UserAccount).observe(this, new Observer<List<AgentModel>>() {
            @Override
            public void onChanged(List<AgentModel> agentModels) {
                // Every agent starts as a leaf (state 2). The agents with the lowest AgentLevel
                // become the top list. For example, levels [2, 1, 1, 3] give the two level-1
                // agents. The map is rebuilt from this delivery alone, so agents gone from the
                // server drop out of it.
                mAgentModelMap.clear();
                List<AgentModel> topAgents = new ArrayList<>();//顶层列表
                int minAgentLevel = Integer.MAX_VALUE;
                for (AgentModel agentModel : agentModels) {
                    agentModel.state = 2;//无子节点
                    mAgentModelMap.put(agentModel.AgentID, agentModel);
                    if (agentModel.AgentLevel < minAgentLevel) {//最小代理级别
                        minAgentLevel = agentModel.AgentLevel;//级别越小，排位越高
                        topAgents.clear();
                        topAgents.add(agentModel);
                    } else if (agentModel.AgentLevel == minAgentLevel) {
                        topAgents.add(agentModel);
                    }
                }

                //将子节点加入到父节点下
                for (AgentModel agentModel : agentModels) {
                    // Each agent is linked under its parent when that parent is in this delivery,
                    // and a parent that gains a child changes from state 2 to state 1.
                    AgentModel parentAgent = mAgentModelMap.get(agentModel.ParentID);
                    if (parentAgent != null) {
                        if (parentAgent.subAgentList == null) {//判断是否已经存在列表了
                            parentAgent.subAgentList = new ArrayList<>();
                        }
                        parentAgent.subAgentList.add(agentModel);
                        parentAgent.state = 1;//有子节点
                    }
                }
                // Because lastUserId is static, the cache path below is taken only after an
                // earlier load in this process has recorded the same user id.
                if (forceRefresh || lastUserId != mUser.UserId) {//强制刷新或切换了用户，重新加载顶层列表
                    lastUserId = mUser.UserId;
                    forceRefresh = false;
                    mAgentList.clear();
                    mParentAgentList.clear();
                    mAgentList.addAll(topAgents);
                    mAgentListAdapter.notifyDataSetChanged();
                    mParentAgentAdapter.notifyDataSetChanged();

                    mTvReturnToPreviousLevel.setVisibility(View.GONE);
                    mGvAgentRootNode.setVisibility(View.GONE);

                    //使顶层节点处于打开状态
                    if (!mAgentList.isEmpty() && mAgentList.get(0).state != 0) {
                        // itemClick runs as a posted task 10 ms after the adapter has been
                        // notified. The state check skips it when the first row is already in
                        // state 0.
                        mRvAgentBranchNode.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mAgentListAdapter.itemClick(0, false);
                            }
                        }, 10);
                    }
                } else {
                    // isFirstLoad is cleared before the restore, so later deliveries take the
                    // refreshData path.
                    if (isFirstLoad) {
                        isFirstLoad = false;
                        //到数据库中获取缓存
                        getParentCache(topAgents);
                    } else {
                        //判断返回时和第一次进入时新增的是否存在本地
                        refreshData();
                    }
                }
            }
        });
    }

    /**
     * 判断返回时和第一次进入时新增的是否存在本地
     */
    private void refreshData() {
        // Swaps the shown rows for this delivery's objects with the same ids, keeping each row's
        // old state. For example, shown ids 5, 6 and 9, with 6 gone from the server, become the
        // new 5 and 9. If none match, the old rows stay.
        List<AgentModel> kept = new ArrayList<>();
        for (AgentModel agentModel : mAgentList) {
            if (mAgentModelMap.containsKey(agentModel.AgentID)) {
                AgentModel model = mAgentModelMap.get(agentModel.AgentID);
                model.state = agentModel.state;
                kept.add(model);
            }
        }
        if (kept.size() > 0) {
            mAgentList.clear();
            mAgentList.addAll(kept);
        }
        kept.clear();
        // The breadcrumb is rebuilt the same way but without copying state, and it ends up empty
        // when nothing matches.
        for (AgentModel agentModel : mParentAgentList) {
            if (mAgentModelMap.containsKey(agentModel.AgentID)) {
                kept.add(mAgentModelMap.get(agentModel.AgentID));//只能从新添加进去才能刷新布局
            }
        }
        mParentAgentList.clear();
        mParentAgentList.addAll(kept);
        // With no breadcrumb left there is no level to return to.
        if (mParentAgentList.isEmpty()) {
            mTvReturnToPreviousLevel.setVisibility(View.GONE);
            mGvAgentRootNode.setVisibility(View.GONE);
        }
        mAgentListAdapter.notifyDataSetChanged();
        mParentAgentAdapter.notifyDataSetChanged();
    }

    /**
     * 重新初始化本地保存的信息
     *
     * @param topAgents api获取到的数据
     */
    private void getParentCache(List<AgentModel> topAgents) {
        // Restores the breadcrumb saved by saveCache. Saved ids missing from the new data are
        // skipped, and the breadcrumb shows only if one of them is left. getAgentCache is started
        // right away, without waiting for this query.
        AgentDatabase.getInstance(this, mUser.UserAccount).getParentList().observe(this, new Observer<List<ParentBean>>() {
            @Override
            public void onChanged(List<ParentBean> parentBeans) {
                // A null or empty result leaves the breadcrumb untouched.
                if (parentBeans != null && parentBeans.size() > 0) {
                    mParentAgentList.clear();
                    for (ParentBean parentBean : parentBeans) {
                        //判断是否有保存的父节点
                        if (mAgentModelMap.containsKey(parentBean.agentid)) {
                            AgentModel agentModel = mAgentModelMap.get(parentBean.agentid);//从map中获取补充属性数据
                            mParentAgentList.add(agentModel);
                        }
                    }
                    if (!mParentAgentList.isEmpty()) {
                        mTvReturnToPreviousLevel.setVisibility(View.VISIBLE);
                        mGvAgentRootNode.setVisibility(View.VISIBLE);
                    }
                    mParentAgentAdapter.notifyDataSetChanged();
                }
            }
        });
        //判断父节点下是否有子节点被保存
        getAgentCache(topAgents);
    }

    private void getAgentCache(List<AgentModel> topAgents) {
        AgentDatabase.getInstance(this, mUser.UserAccount).getAgentList().observe(this, new Observer<List<AgentBean>>() {
            @Override
            public void onChanged(List<AgentBean> agentBeans) {
                // Rows are appended without clearing, which relies on mAgentList still being empty
                // on first load. If no cached row is in the new data, the top agents are shown
                // instead.
                if (agentBeans != null && agentBeans.size() > 0) {
                    for (AgentBean agentBean : agentBeans) {
                        //判断是否有保存的子节点
                        if (mAgentModelMap.containsKey(agentBean.agentid)) {
                            AgentModel agentModel = mAgentModelMap.get(agentBean.agentid);//从map中获取补充属性数据
                            // The cached state overrides the state the list observer just computed
                            // for this agent.
                            agentModel.state = agentBean.state;
                            mAgentList.add(agentModel);
                        }
                    }
                }
                if (mAgentList.isEmpty()) {
                    mAgentList.addAll(topAgents);
                }
                mAgentListAdapter.notifyDataSetChanged();
                mParentAgentAdapter.notifyDataSetChanged();
                // The key includes the account, so each account restores its own scroll position,
                // or 0 when none was saved.
                int itemPosition = SPUtil.getInt("firstVisibleItemPosition" + mUser.UserAccount, 0);
                mRvAgentBranchNode.scrollToPosition(itemPosition);
                // As on a reload, the first row is opened by a later posted task unless it is
                // already in state 0.
                if (mAgentList.size() > 0 && mAgentList.get(0).state != 0) {
                    mRvAgentBranchNode.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //让第一个节点处于展开状态
                            mAgentListAdapter.itemClick(0, false);
                        }
                    }, 10);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A search pick is passed straight through as this screen's result. Only the search
        // request code is handled here, and super still runs for every request.
        if (requestCode == AGENT_SEARCH_REQUEST_CODE && resultCode == RESULT_OK) {//处理代理查询返回的结果
            setResult(RESULT_OK, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // saveCache runs while the lists still hold what is on screen, so the next first load can
        // restore it.
        saveCache();
        super.finish();
        // In pick mode with a chosen agent, the CC call succeeds with device_key_agent set to the
        // id and name joined by a comma; for example, 12 and North give 12,North. Every other exit
        // sends an error result to the same call id.
        if (mAgentId == 0 || mAgentName == null) {
            CC.sendCCResult(mCallId, CCResult.error(""));
        } else {
            CC.sendCCResult(mCallId, CCResult.success("device_key_agent", mAgentId + "," + mAgentName));
        }
    }

    /**
     * 保存列表数据
     */
    private void saveCache() {
        // The tables are cleared before inserting, so they hold only this exit's breadcrumb ids
        // and row states. Empty lists insert nothing and leave the tables empty.
        AgentDatabase database = AgentDatabase.getInstance(AgentListActivity.this, mUser.UserAccount);
        database.cleanTable();
        List<ParentBean> parentBeans = new ArrayList<>();
        for (AgentModel parentAgent : mParentAgentList) {
            parentBeans.add(new ParentBean(parentAgent.AgentID));
        }
        if (parentBeans.size() > 0) {
            database.insertParentList(parentBeans);
        }

        List<AgentBean> agentBeans = new ArrayList<>();
        for (AgentModel agentModel : mAgentList) {
            agentBeans.add(new AgentBean(agentModel.AgentID, agentModel.state));
        }
        if (agentBeans.size() > 0) {
            database.insertAgentList(agentBeans);
        }
        // The first visible position is stored per account and read back by getAgentCache.
        LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) mRvAgentBranchNode.getLayoutManager());
        int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
        SPUtil.putInt("firstVisibleItemPosition" + mUser.UserAccount, firstVisibleItemPosition);
    }

    /**
     * 设置刷新旋转动画
     */
    private void refreshAnim() {
        // Only one spin runs at a time, because the flag is reset only in onAnimationEnd.
        if (!animEnd) {
            return;
        }
        animEnd = false;
        // The rotation is absolute, so the targets run 360, 720, 1080 as count grows, each adding
        // one full turn over 1.7 seconds.
        mIvHeadAgent.animate()
                .rotation(360 * count++)
                .setDuration(1700)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        animEnd = true;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .start();
    }

}
