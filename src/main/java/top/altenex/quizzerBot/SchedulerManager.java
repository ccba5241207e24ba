/*
 * Times quizzes on a two-thread executor, and each task hops back to the Bukkit main thread
 * through runTask before it touches quiz or config state. startQuizScheduler and startQuizNow each
 * schedule one start. A successful start marks a quiz active and chains scheduleNextQuiz, so
 * quizzes repeat at random intervals. startAnswerTimer ends the quiz after the configured delay
 * and clears the active flag. currentQuizTask holds only the next pending start, which is what the
 * cancel and pending checks look at.
 */
package top.altenex.quizzerBot;

import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.Bukkit;

public class SchedulerManager {

    private final QuizzerBot plugin;
    private final Random random = new Random();

    private ScheduledExecutorService scheduler;
    private ScheduledFuture<?> currentQuizTask = null;
    /**
     * Epoch milliseconds of the last successful start, and 0 after reset.
     */
    private final AtomicLong quizStartTime = new AtomicLong(0);
    /**
     * If a start task fires while this is true, or with too few players, it does nothing and
     * schedules nothing, so the chain stops until a start method is called again.
     */
    private volatile boolean isQuizActive = false;

    public SchedulerManager(QuizzerBot plugin) {
        this.plugin = plugin;
    }

    public void initialize() {
        // Recreates the pool lazily, so the start methods still work after shutdown or
        // cancelAllTasks has shut the old pool down.
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newScheduledThreadPool(2);
        }
    }

    public void startQuizScheduler() {
        initialize();
        cancelCurrentQuizTask();
        long delaySeconds = getRandomDelayInSeconds();
        currentQuizTask = scheduler.schedule(() -> {
            // The outer task runs on an executor thread and only forwards the work to the server
            // main thread.
            Bukkit.getScheduler().runTask(plugin, () -> {
                int minPlayers = plugin.getConfigManager().getMinPlayers();
                int onlinePlayers = plugin.getQuizManager().getEffectivePlayerCount();

                if (onlinePlayers >= minPlayers && !isQuizActive) {
                    if (plugin.getQuizManager().startNewQuiz()) {
                        quizStartTime.set(System.currentTimeMillis());
                        isQuizActive = true;
                        scheduleNextQuiz();
                    }
                }
            });
        }, delaySeconds, TimeUnit.SECONDS);
    }

    public void startAnswerTimer() {
        int answerTime = plugin.getConfigManager().getAnswerRevealDelaySec();
        initialize();
        scheduler.schedule(() -> {
            Bukkit.getScheduler().runTask(plugin, () -> {
                plugin.getQuizManager().endQuiz();
                isQuizActive = false;
            });
        }, answerTime, TimeUnit.SECONDS);
    }

    private void scheduleNextQuiz() {
        if (currentQuizTask != null && !currentQuizTask.isDone()) {
            currentQuizTask.cancel(false);
        }
        long delaySeconds = getRandomDelayInSeconds();
        currentQuizTask = scheduler.schedule(() -> {
            Bukkit.getScheduler().runTask(plugin, () -> {
                int minPlayers = plugin.getConfigManager().getMinPlayers();
                int onlinePlayers = plugin.getQuizManager().getEffectivePlayerCount();
                if (onlinePlayers >= minPlayers && !isQuizActive) {
                    if (plugin.getQuizManager().startNewQuiz()) {
                        quizStartTime.set(System.currentTimeMillis());
                        isQuizActive = true;
                        scheduleNextQuiz();
                    }
                }
            });
        }, delaySeconds, TimeUnit.SECONDS);
    }

    /**
     * The bound is max - min + 1, so both ends are included: with [600, 900] the result is 600 +
     * nextInt(301), which is 600 to 900. A config list with fewer than two entries fails get(1)
     * and falls back to 600 to 900.
     */
    private long getRandomDelayInSeconds() {
        int min,max;
        try{
            min=plugin.getConfigManager().getTriggerIntervalSec().get(0);
            max=plugin.getConfigManager().getTriggerIntervalSec().get(1);
            if(max==min){
                return min;
            }
        }
        catch (Exception ignored){
            QuizzerBot.log.warning("随机触发时间段设置失败,请检查配置文件! 将使用默认时间段随机");
            min = 600;
            max = 900;
        }
        return min + random.nextInt(max - min + 1);
    }

    /**
     * Skips the minimum-player check and fires after a fixed 3 seconds. The task is not stored in
     * currentQuizTask, so cancelCurrentQuizTask cannot stop it.
     */
    public void startQuizNow() {
        cancelCurrentQuizTask();
        initialize();
        scheduler.schedule(() -> {
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (!isQuizActive && plugin.getQuizManager().startNewQuiz()) {
                    quizStartTime.set(System.currentTimeMillis());
                    isQuizActive = true;
                    scheduleNextQuiz();
                }
            });
        }, 3, TimeUnit.SECONDS);
    }

    public void cancelCurrentQuizTask() {
        if (currentQuizTask != null && !currentQuizTask.isDone()) {
            currentQuizTask.cancel(false);
            QuizzerBot.log.info("已取消当前等待中的答题任务");
        }
    }

    public void cancelAllTasks() {
        if (scheduler != null && !scheduler.isShutdown()) {
            // shutdownNow drops every queued task, pending answer timers included, before a fresh
            // pool is created.
            scheduler.shutdownNow();
        }
        initialize();
    }

    /**
     * Does not recreate the pool. A later start call would build a new one through initialize.
     */
    public void shutdown() {
        isQuizActive = false;
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
    }

    /**
     * Leaves the executor running, so an answer timer that is already scheduled still fires and
     * calls endQuiz.
     */
    public void reset() {
        isQuizActive = false;
        quizStartTime.set(0);
        cancelCurrentQuizTask();
        currentQuizTask = null;
    }

    public boolean hasPendingTask() {
        return currentQuizTask != null && !currentQuizTask.isDone();
    }

}
