/*
 * Runs the quiz rounds. startNewQuiz clears the last round, draws a random question from the
 * database, shows it to opted-in players and starts the answer timer. submitAnswer records one
 * answer per player and gives the first few submitters a quick-answer slot. endQuiz scores every
 * answer, updates database stats, rewards up to the per-round cap and clears the round. A non-null
 * currentQuestion marks a round as active, the answer maps live only for that round, and
 * playerQuizStatus caches each online player's opt-in between rounds.
 */
package top.altenex.quizzerBot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;

import top.altenex.quizzerBot.i18n.Messages;
import top.altenex.quizzerBot.model.Question;

public class QuizManager
{
    private final QuizzerBot plugin;
    /**
     * Null whenever no round is running; isQuizActive and submitAnswer test this.
     */
    private Question currentQuestion;

    /**
     * Only the keys matter: they are the players holding a quick-answer slot this round, at most
     * the quick-answer limit in force when each entry was added.
     */
    private final HashMap<UUID, Boolean> quickAnswerPlayers = new HashMap<>();

    /**
     * One upper-cased answer per player for the current round; getPlayerAnswers hands out this
     * same map, so QuizListener removes entries from it directly.
     */
    private final HashMap<UUID, String> playerAnswers;

    /**
     * In-memory copy of each online player's opt-in, filled on join and dropped on quit; a missing
     * entry reads as off.
     */
    private final HashMap<UUID, Boolean> playerQuizStatus =new HashMap<>();

    public QuizManager(QuizzerBot plugin) {
        this.plugin = plugin;
        this.playerAnswers = new HashMap<>();
    }

    public void loadPlayerStatus(Player player) {
        // Makes sure the database row exists before its opt-in flag is read.
        plugin.getDbManager().initPlayerData(player.getUniqueId(), player.getName());
        boolean status = plugin.getDbManager().getPlayerReceiveQuiz(player.getUniqueId());
        playerQuizStatus.put(player.getUniqueId(), status);
    }

    public void unloadPlayerStatus(Player player) {
        playerQuizStatus.remove(player.getUniqueId());
    }

    public void setPlayerStatus(Player player, boolean status) {
        playerQuizStatus.put(player.getUniqueId(), status);
        // Cache and database are updated together so the choice survives a rejoin.
        plugin.getDbManager().setPlayerReceiveQuiz(player.getUniqueId(), status);
    }

    public boolean getPlayerStatus(Player player) {
        return playerQuizStatus.getOrDefault(player.getUniqueId(), false);
    }

    /** 有效在线=在线 且 开关开启 */
    public int getEffectivePlayerCount() {
        int count = 0;
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Players who are online but have no cache entry count as opted out.
            if (getPlayerStatus(p)) count++;
        }
        return count;
    }

    /**
     * 开始一轮新的答题。
     * - 清空上一轮的作答与抢答记录
     * - 从数据库随机获取一道题（若获取失败返回 false）
     * - 广播题目并启动答题计时器
     *
     * @return 是否开始成功（如数据库无可用题目则返回 false）
     */
    public Boolean startNewQuiz()
    {
        // Cleared before the draw, so a failed draw still leaves no stale answers and isQuizActive
        // false.
        playerAnswers.clear();
        quickAnswerPlayers.clear();
        currentQuestion = plugin.getDbManager().getRandomQuestion();
        if (currentQuestion == null)
        {
            plugin.getLogger().warning(Messages.tr(plugin,"quiz.no_question"));
            return false;
        }
        broadcastQuizQuestion();
        // The timer starts only once a question exists and has been shown.
        plugin.getSchedulerManager().startAnswerTimer();
        return true;
    }

    /**
     * 结束当前答题并进行结算：
     * - 对每个作答玩家更新统计并判断对错
     * - 将抢答正确和普通正确的玩家分类用于发放奖励
     * - 按配置上限依次发放每回合奖励
     * - 广播答案与统计并清理本轮数据
     */
    public void endQuiz()
    {
        // Returns at once when no round is running, e.g. after stop or a second call.
        if (currentQuestion == null) return;

        String correctAnswer = currentQuestion.getAnswer().toUpperCase();
        List<UUID> quickCorrectPlayers = new ArrayList<>();
        List<UUID> CorrectPlayers = new ArrayList<>();
        DatabaseManager dbManager = plugin.getDbManager();
        int RewardLimit = plugin.getConfigManager().getPlayerRewardLimit();

        // 遍历所有作答玩家，更新数据库统计并分类正确玩家（抢答则优先发放抢答奖励）
        for (UUID playerId : playerAnswers.keySet())
        {
            // Answerers who went offline are skipped entirely: no stats, no message, no reward.
            Player player = Bukkit.getPlayer(playerId);
            if (player == null || !player.isOnline()) continue;

            String playerAnswer = playerAnswers.get(playerId);
            boolean isCorrect = playerAnswer.equalsIgnoreCase(correctAnswer);
            boolean isQuickAnswer = quickAnswerPlayers.containsKey(playerId);
            dbManager.initPlayerData(playerId, player.getName());
            // Each counted answer adds one attempt, plus one correct and one quick count where
            // they apply.
            dbManager.incrementPlayerStats(playerId, 1, isCorrect ? 1 : 0, isQuickAnswer ? 1 : 0);

            if (isCorrect) {
                // Correct quick answerers go into a separate list so they are rewarded first;
                // HashMap order decides the order within each list.
                if (isQuickAnswer) quickCorrectPlayers.add(playerId);
                else {CorrectPlayers.add(playerId); }
            }

            if (isQuickAnswer) {
                player.sendMessage(Component.text(Messages.tr(plugin,isCorrect ? "quiz.quick_correct" : "quiz.quick_wrong"))
                        .color(isCorrect ? NamedTextColor.GOLD : NamedTextColor.RED));
            } else {
                player.sendMessage(Component.text(Messages.tr(plugin,isCorrect ? "quiz.correct" : "quiz.wrong"))
                        .color(isCorrect ? NamedTextColor.GREEN : NamedTextColor.RED));
            }
        }

        // Counts reward attempts across both lists, not payouts: a player stopped by the daily cap
        // inside giveReward still uses a slot. Example: cap 3 with 2 quick-correct and 4
        // normal-correct players rewards both quick ones and one normal one.
        int rewardsGiven = 0;

        // 发放抢答奖励
        for (UUID playerId : quickCorrectPlayers) {
            if (rewardsGiven >= RewardLimit) break;
            Player player = Bukkit.getPlayer(playerId);
            if (player != null && player.isOnline()) {
                giveReward(player);
                rewardsGiven++;
            }
        }

        // 发放普通奖励
        for (UUID playerId : CorrectPlayers) {
            if (rewardsGiven >= RewardLimit) break;
            Player player = Bukkit.getPlayer(playerId);
            if (player != null && player.isOnline()) {
                giveReward(player);
                rewardsGiven++;
            }
        }

        // The arguments are the answer, the quick-correct count and the total correct count, both
        // counted only over players still online.
        String msg = Messages.tr(plugin,"quiz.reveal", correctAnswer, quickCorrectPlayers.size(), CorrectPlayers.size() + quickCorrectPlayers.size());
        plugin.getServer().broadcast(Component.text(msg).color(NamedTextColor.GOLD));
        currentQuestion = null;
        playerAnswers.clear();
        quickAnswerPlayers.clear();
    }

    /**
     * 提交玩家答案（单字母）。
     * - 验证答题是否活动、玩家是否已作答、答案格式是否合法
     * - 记录作答并在抢答名额未满时标记为抢答
     * - 播放提示音并广播或提示其他玩家
     *
     * @param player 作答玩家
     * @param answer 单个字母答案（如 "A"）
     */
    public void submitAnswer(Player player, String answer)
    {
        // Read on each call, so a reloaded limit applies at once.
        int QUICK_ANSWER_LIMIT = plugin.getConfigManager().getPlayerQuickAnswerLimit();
        if (!isQuizActive()) {player.sendMessage(Component.text(Messages.tr(plugin,"quiz.no_active")).color(NamedTextColor.RED)); return;}
        if (playerAnswers.containsKey(player.getUniqueId())) {player.sendMessage(Component.text(Messages.tr(plugin,"quiz.already_answered")).color(NamedTextColor.RED)); return;}
        // Any single character passes, not just letters; it is upper-cased before storing so
        // endQuiz can compare it.
        if (answer == null || answer.length() != 1) {player.sendMessage(Component.text(Messages.tr(plugin,"quiz.bad_format")).color(NamedTextColor.RED)); return;}
        try {
            String upperAnswer = answer.toUpperCase();
            playerAnswers.put(player.getUniqueId(), upperAnswer);
            plugin.getDbManager().initPlayerData(player.getUniqueId(), player.getName());
            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, SoundCategory.PLAYERS,0.5f, 1.0f);
            // Slots go to the earliest submitters, right or wrong; with a limit of 3 the fourth
            // submitter gets only the plain notice. Both notices go to the whole server, not only
            // to opted-in players.
            if (quickAnswerPlayers.size() < QUICK_ANSWER_LIMIT) {
                quickAnswerPlayers.put(player.getUniqueId(), false);
                int currentCount = quickAnswerPlayers.size();
                String message = Messages.tr(plugin,"quiz.quick_success", player.getName(), currentCount, QUICK_ANSWER_LIMIT);
                plugin.getServer().broadcast(Component.text(message).color(NamedTextColor.YELLOW));
            } else {
                String message = Messages.tr(plugin,"quiz.submit_notice", player.getName());
                plugin.getServer().broadcast(Component.text(message).color(NamedTextColor.YELLOW));
            }
            player.sendMessage(Component.text(Messages.tr(plugin,"quiz.answer_submitted", answer)).color(NamedTextColor.GREEN));
        }catch(Exception e){
            QuizzerBot.log.warning("抢答时发生异常:" + e.getMessage());
        }
    }

    /** 当前是否有活动题目 */
    public boolean isQuizActive()
    {
        return currentQuestion != null;
    }

    /** 获取当前题目对象 */
    public Question getCurrentQuestion()
    {
        return currentQuestion;
    }

    /**
     * 向开启答题的在线玩家广播当前题目并播放提示音。
     */
    private void broadcastQuizQuestion()
    {
        if (currentQuestion == null) return;
        // Built once and reused for each recipient; players with quiz off get neither the messages
        // nor the sound.
        Component header = Component.text(Messages.tr(plugin,"quiz.time_up")).color(NamedTextColor.GOLD);
        Component question = currentQuestion.getFormattedQuestion();
        Component revealNotice = Component.text(Messages.tr(plugin,"quiz.reveal_in", plugin.getConfigManager().getAnswerRevealDelaySec()+"s")).color(NamedTextColor.GREEN);
        for (Player p : plugin.getServer().getOnlinePlayers())
        {
            if (!getPlayerStatus(p)) continue;
            p.sendMessage(header);
            p.sendMessage(question);
            p.sendMessage(revealNotice);
            p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, SoundCategory.PLAYERS, 0.4f, 1.0f);
        }
    }

    /**
     * 发放奖励给指定玩家。
     * 逻辑：
     * 1. 检查今日奖励次数是否达到配置的每日上限，若达到则通知并返回。
     * 2. 读取奖励指令列表，若未配置或为空则提示并返回。
     * 3. 在执行实际奖励命令前先增加数据库中的每日奖励计数（若增加失败则不执行奖励）。
     * 4. 依次以控制台身份运行每条指令，运行前会去除首尾空白并把 %player% 替换为玩家名，空指令跳过。
     * 5. 单条指令执行出错时仅记录警告并通知玩家部分失败，继续执行后续指令。
     * 6. 成功后播放等级提升音效并提示剩余奖励次数。
     */
    private void giveReward(Player player)
    {
        try {
            DatabaseManager dbManager = plugin.getDbManager();
            // Read before the increment; used both for the cap check and for the remaining count
            // at the end.
            int dailyRewards = dbManager.getDailyRewardsCount(player.getUniqueId());
            int dailyLimit = plugin.getConfigManager().getDailyRewardLimit();
            if (dailyRewards >= dailyLimit) { player.sendMessage(Component.text(Messages.tr(plugin,"quiz.reward_daily_limit", dailyRewards, dailyLimit))); return; }
            List<String> commands = plugin.getConfigManager().getRewardCommands();
            if (commands == null || commands.isEmpty()) {
                player.sendMessage(Component.text(Messages.tr(plugin,"quiz.reward_config_error"))); return;
            }
            // The counter is raised before any command runs, so a failed increment means no reward
            // at all.
            if (!dbManager.incrementDailyRewards(player.getUniqueId())) {
                player.sendMessage(Component.text(Messages.tr(plugin,"quiz.reward_failed"))); return;
            }
            for (String cmd : commands) {
                try {
                    // Blank entries are skipped; each command runs as the console with %player%
                    // replaced by the name.
                    String processedCmd = cmd.trim().replace("%player%", player.getName());
                    if (!processedCmd.isEmpty()) {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), processedCmd);
                    }
                } catch (Exception e) {
                    // A failing command does not stop the remaining ones; the player is told the
                    // reward was partial.
                    QuizzerBot.log.warning("奖励指令执行出错: " + cmd + " " + e);
                    player.sendMessage(Component.text(Messages.tr(plugin,"quiz.reward_partial_failed")));
                }
            }

            // Example: limit 5 with 2 earlier rewards gives 5 - (2 + 1) = 2 remaining.
            int remaining = dailyLimit - (dailyRewards + 1);
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, SoundCategory.PLAYERS,0.5f, 1.0f);
            player.sendMessage(Component.text(Messages.tr(plugin,"quiz.reward_success", remaining)));
        } catch (Exception e) {
            QuizzerBot.log.warning("发放奖励时发生错误" + e);
            player.sendMessage(Component.text(Messages.tr(plugin,"quiz.reward_system_error")));
        }
    }

    /** 获取当前作答映射 */
    public HashMap<UUID, String> getPlayerAnswers()
    {
        return playerAnswers;
    }

    /**
     * 停止答题系统，通知已作答的玩家，清空当前题目/作答/抢答数据。
     * 调用后调度器会被关闭。
     */
    public void stop()
    {
        Component resetMessage = Component.text(Messages.tr(plugin,"quiz.system_stopped")).color(NamedTextColor.RED);
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Only players who answered this round are told.
            if (playerAnswers.containsKey(player.getUniqueId())) player.sendMessage(resetMessage);
        }

        currentQuestion = null;
        playerAnswers.clear();
        quickAnswerPlayers.clear();

        QuizzerBot.log.info("答题系统已完全关闭，所有状态已清空");
        // The opt-in cache is kept; only round data is cleared before the scheduler shuts down.
        plugin.getSchedulerManager().shutdown();
    }

    /**
     * 启动答题系统（包装启动）：
     * - 重置状态后依据配置判断是否需要立即开启调度器
     * - 发生异常时记录严重日志以便排查
     */
    public void start()
    {
        // Reset runs first so a restart does not carry over an old round or task.
        reset();
        if (plugin.getConfigManager() == null || plugin.getSchedulerManager() == null)
        {
            QuizzerBot.log.severe("答题系统启动失败：依赖组件未初始化");
            return;
        }
        try {
            int minPlayers = plugin.getConfigManager().getMinPlayers();
            int onlinePlayers = this.getEffectivePlayerCount();
            // Same start rule as on join and reload: bot switch on and enough opted-in players;
            // otherwise a later join starts the scheduler.
            if (plugin.botEnable && onlinePlayers >= minPlayers) {
                plugin.getSchedulerManager().startQuizScheduler();
                QuizzerBot.log.info("答题系统已成功启动");
            } else {
                QuizzerBot.log.info("答题系统已就绪，等待在线人数(有效)达到阈值后启动");
            }
        } catch (Exception e) {
            QuizzerBot.log.severe("答题系统启动失败：" + e.getMessage());
        }
    }

    /**
     * 重置本地状态和调度器。
     */
    public void reset()
    {
        currentQuestion = null;
        playerAnswers.clear();
        quickAnswerPlayers.clear();

        // Local round data is already cleared, so it stays empty even if the scheduler reset
        // throws.
        try {
            plugin.getSchedulerManager().reset();
            QuizzerBot.log.info("答题系统状态已重置");
        } catch (Exception e) {
            QuizzerBot.log.severe("重置调度器失败：" + e.getMessage());
        }
    }
}
