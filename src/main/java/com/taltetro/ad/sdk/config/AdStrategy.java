/*
 * Chooses and steps through ad channels for one code id. requestStrategy applies a cached strategy
 * first and dispatches its first channel at once, then refreshes from the server; without a cache,
 * the server response drives the first dispatch. applyStrategy enforces display limits and, when
 * none blocks, picks a channel order by weighted random draw; a blocked or unmatched strategy
 * leaves an empty order. The listener set through setOnStrategyListener must be in place before
 * any dispatch, because dispatchNextChannel calls it without a null check.
 */
package com.taltetro.ad.sdk.config;

import android.content.Context;
import android.text.TextUtils;

import com.taltetro.ad.sdk.base.BaseAdLoader;
import com.taltetro.ad.sdk.hack.HttpCallback;
import com.taltetro.ad.sdk.http.AdClickHelper;
import com.taltetro.ad.sdk.http.HttpRequester;
import com.taltetro.ad.sdk.http.bean.AdShowStrategyInfo;
import com.taltetro.ad.sdk.http.bean.ChannelWeight;
import com.taltetro.ad.sdk.http.bean.DisplayLimit;
import com.taltetro.ad.sdk.http.bean.MonitorApkInfo;
import com.taltetro.ad.sdk.http.bean.RequestParams;
import com.taltetro.ad.sdk.http.bean.SearchConfig;
import com.taltetro.ad.sdk.http.bean.TimeRange;
import com.taltetro.ad.sdk.util.ActivityUtils;
import com.taltetro.ad.sdk.util.AdConstants;
import com.taltetro.ad.sdk.util.CollectionUtils;
import com.taltetro.ad.sdk.util.CshLogger;
import com.taltetro.ad.sdk.util.ParamEncoder;
import com.taltetro.ad.sdk.util.TimeUtils;
import com.taltetro.ad.sdk.util.json.JsonArrays;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class AdStrategy {

    /**
     * Static, so shared by every instance: the last channel id per code id, with -1 for unknown
     * codes.
     */
    private static final Map<String, Integer> channelIds = new HashMap<>();
    public String codeId;
    private Context context;
    private OnStrategyListener strategyListener;

    private Sequence sequence;
    /**
     * Null means applyStrategy chose no order, either because a limit blocked or because no weight
     * matched.
     */
    private List<Integer> channelList = null;


    public AdStrategy(Context context, String codeId) {
        this.context = context;
        this.codeId = codeId;
    }

    public void requestStrategy(BaseAdLoader adLoader) {
        AdShowStrategyInfo info = AdClickHelper.getCachedStrategy(context, codeId);
        if (info != null) {
            applyStrategy(adLoader, info, false);
            // An empty list builds a Sequence whose first next returns -1, and splash listeners
            // are dismissed.
            if (channelList == null) {
                channelList = new ArrayList<>();
                adLoader.notifyADLimitDismiss();
            }
            sequence = new Sequence(channelList);
            dispatchNextChannel();
            // With a cache, the server response is only stored for later and a server failure is
            // not reported.
            requestStrategyFromServer(true, adLoader);
        } else {
            requestStrategyFromServer(false, adLoader);
        }
    }

    /**
     * 请求服务器的策略数据
     *
     * @param hasDBCache true 使用了缓存渠道,且已经请求第三方广告源
     */
    private void requestStrategyFromServer(boolean hasDBCache, BaseAdLoader adLoader) {
        RequestParams request = new RequestParams(context);
        request.setCodeId(codeId);
        request.put("k", "k2");

        JSONObject jsonObject = new JSONObject();
        JsonArrays.put(jsonObject, AdConstants.PARAM_INFO, ActivityUtils.getAppParam(context));
        request.put("p", ParamEncoder.encode(jsonObject.toString()));

        HttpRequester.request(request,
                new HttpCallback() {
                    @Override
                    public void onSuccess(String res) {
                        try {
                            // Parse errors are caught and printed; with a null result, nothing is
                            // saved or dispatched.
                            AdShowStrategyInfo info = AdShowStrategyInfo.parse(res);
                            if (info != null) {
                                if (!hasDBCache) {
                                    applyStrategy(adLoader, info, hasDBCache);
                                    if (channelList == null) {
                                        channelList = new ArrayList<>();
                                        adLoader.notifyADLimitDismiss();
                                    }
                                    sequence = new Sequence(channelList);
                                    dispatchNextChannel();
                                }
                                // The raw response is saved on both paths, but on the cached path
                                // it is not applied to this load.
                                AdClickHelper.saveValue(context, codeId, res);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String err) {
                        if (!hasDBCache) {
                            // Ad type -1 makes the listener message end in {999}.
                            adLoader.notifyADError(errCode, err, -1);
                        }
                    }
                });
    }

    /**
     * False before any sequence exists.
     */
    public boolean isSequenceExhausted() {
        if (sequence != null) {
            return sequence.isLast();
        }
        return false;
    }

    /**
     * Each call moves the index forward at least one step.
     */
    public void dispatchNextChannel() {
        if (sequence != null) {
            int channel = sequence.next();
            CshLogger.d("AdStrategy", "展示策略=" + channel);
            strategyListener.onChannel(channel);
        }
    }

    private void applyStrategy(BaseAdLoader adLoader, AdShowStrategyInfo strategy, boolean useCacheChannel) {
        // Reset so an early return for a limit leaves channelList null.
        channelList = null;
        //保存策略数据到内存
        adLoader.setAdShowStrategyInfo(strategy);

        if (strategy != null) {
            //展示策略
            DisplayLimit displayLimit = strategy.getDisplayLimit();
            // Limits apply only when enabled equals 1.
            if (displayLimit != null && displayLimit.getEnabled() == 1) {
                //间隔
                int intervalTime = displayLimit.getInterval();
                if (intervalTime > 0) {
                    // A nonzero unit means hours: an interval of 2 becomes 120 minutes.
                    if (displayLimit.getIntervalUnit() != 0) {
                        //小时展示间隔
                        intervalTime = intervalTime * 60;
                    }
                    // Elapsed whole minutes, truncated: 90 000 ms gives 1, and with a 2-minute
                    // interval 1 < 2 triggers error 2011 before any channel is chosen.
                    int interval = (int) ((System.currentTimeMillis() - AdClickHelper.getLastShowTime(context, codeId)) / 60000L);
                    if (interval < intervalTime) {
                        adLoader.notifyADError(2011, "展示策略限制展示：时间间隔", -1);
                        return;
                    }
                }

                // getLastShowTime returns a Long, unboxed here.
                boolean isSameDay = TimeUtils.isSameDay(System.currentTimeMillis(),
                        AdClickHelper.getLastShowTime(context, codeId).longValue());

                //隔天重置每天展示总数
                if (!isSameDay) {
                    // After a day change the count is zeroed, and the daily check below is skipped
                    // because it requires isSameDay.
                    AdClickHelper.saveDailyShowCount(context, codeId, 0);
                }

                //每天限制
                int maxIndex = displayLimit.getDailyLimit();
                // With a daily limit of 5 and a stored count of 5 on the same day, error 2013 is
                // raised.
                if (maxIndex > 0 && isSameDay
                        && AdClickHelper.getDailyShowCount(context, codeId) >= maxIndex) {
                    adLoader.notifyADError(2013,
                            "展示策略限制展示：超出单日展示限制次数", -1);
                    return;
                }

                //限制展示时间段
                List<TimeRange> list = displayLimit.getForbiddenPeriods();
                // Start is inclusive and end exclusive; the first matching period stops the loop
                // with error 2014.
                if (!CollectionUtils.isEmpty(list)) {
                    for (int i = 0; i < list.size(); i++) {
                        int start = TimeUtils.parseTime(list.get(i).getStart());
                        int end = TimeUtils.parseTime(list.get(i).getEnd());
                        int nowTime = TimeUtils.parseTime(TimeUtils.currentTime());
                        //设置时间段不显示
                        if (start <= nowTime && nowTime < end) {
                            adLoader.notifyADError(2014, "限制展示时间段：时间段", -1);
                            return;
                        }
                    }
                }
            }

            // The flag is written only for a strategy that did not come from the cache.
            if (!useCacheChannel){
                AdClickHelper.saveStrategyFlag(context,codeId,-99);
            }


            //按权重随机选择渠道顺序
            if (strategy.getChannelWeights() != null) {
                // The channel id is recorded before the draw, whether or not a weight matches.
                putChannelId(codeId, strategy.getChannelId());
                // The draw is in [0, 1) and weights are subtracted in order; the first entry that
                // brings it to 0 or below wins. With weights 0.3 and 0.7 and a draw of 0.5, the
                // values go 0.2 then -0.5, so the second entry's channels are used. If the weights
                // sum below the draw, channelList stays null.
                double randomValue = new Random().nextFloat();
                for (ChannelWeight channelItem : strategy.getChannelWeights()) {
                    randomValue -= channelItem.getWeight();
                    if (randomValue <= 0) {
                        channelList = channelItem.getChannels();
                        break;
                    }
                }
            }


            //按配置开关监控
            SearchConfig searchConfig = strategy.getSearchConfig();
            // This static flag is shared by all instances; a null mode also enables it, because it
            // is not equal to "none".
            if (searchConfig != null && !TextUtils.equals("none", searchConfig.getMode())) {
                if (!AdClickHelper.searchMonitorEnabled) {
                    AdClickHelper.searchMonitorEnabled = true;
                }
            } else {
                AdClickHelper.searchMonitorEnabled = false;
            }

            //应用安装监测列表
            List<MonitorApkInfo> monitorApkList = strategy.getMonitorApkList();
            if (!CollectionUtils.isEmpty(monitorApkList)) {
                for (MonitorApkInfo monitorApkInfo : monitorApkList) {
                    // Each entry is stored under its prefix and suffix joined together.
                    AdClickHelper.saveValue(context, monitorApkInfo.getKeyPrefix() + monitorApkInfo.getKeySuffix(), monitorApkInfo.getValue());
                }
            }
        } else {
            AdClickHelper.searchMonitorEnabled = false;
        }
    }


    public void setOnStrategyListener(OnStrategyListener strategyListener) {
        this.strategyListener = strategyListener;
    }

    /**
     * Null code ids are ignored.
     */
    private static void putChannelId(String codeId, int channelId) {
        if (codeId != null) {
            channelIds.put(codeId, channelId);
        }
    }

    public static int getChannelId(String codeId) {
        Integer channelId = null;
        if (codeId != null) {
            channelId = channelIds.get(codeId);
        }
        return channelId == null ? -1 : channelId;
    }


    public interface OnStrategyListener {
        void onChannel(int channel);
    }


    class Sequence {

        private List<Integer> channels;
        private int index;

        public Sequence(List<Integer> channels) {
            this.channels = channels;
            // Starting at -1 makes the first next read index 0.
            this.index = -1;
        }

        /**
         * Skips null entries: [4, null, 9] yields 4, then 9, then -1 with the index at 3; an empty
         * or null list yields -1 at once.
         */
        public int next() {
            int num;
            while (++index < CollectionUtils.size(channels)) {
                Integer channel = channels.get(index);
                if (channel != null) {
                    num = channel;
                    return num;
                }
            }
            num = fallbackChannel();
            return num;
        }

        /**
         * For an empty list, last is 0, so this is true after the first next. Once next has run
         * past the end, index exceeds last and this returns false.
         */
        public boolean isLast() {
            int last = CollectionUtils.size(channels) > 0 ? CollectionUtils.size(channels) - 1 : 0;
            return last == index;
        }

        private int fallbackChannel() {
            return -1;
        }
    }
}
