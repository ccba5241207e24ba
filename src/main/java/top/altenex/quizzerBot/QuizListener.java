/*
 * Keeps the quiz system in step with who is online. On join it loads the player's quiz opt-in into
 * QuizManager and may start the scheduler; on quit it drops the player's answer and status and may
 * cancel the queued quiz task. Both decisions compare the effective count (online players with
 * quiz on) against min_players.
 */
package top.altenex.quizzerBot;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import top.altenex.quizzerBot.i18n.Messages;

public class QuizListener implements Listener
{
    private final QuizzerBot plugin;

    public QuizListener(QuizzerBot plugin)
    {
        this.plugin = plugin;
    }

    /**
     * 当玩家加入时，初始化玩家答题数据。
     * 会判断当前是否需要启动答题系统（根据有效在线人数和最小玩家数配置），
     * 并在满足条件且未主动关闭时启动调度器。
     *
     * @param event 玩家加入事件
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event){
        // Loaded first and even when the bot is off, so the status cache stays complete and the
        // joining player is already counted below.
        plugin.getQuizManager().loadPlayerStatus(event.getPlayer());
        int minPlayers = plugin.getConfigManager().getMinPlayers();
        int onlinePlayers = plugin.getQuizManager().getEffectivePlayerCount();
        if (!plugin.botEnable){ return; }

        // 如果有效人数允许并且当前没有活动题目/定时任务，则启动调度器
        if (onlinePlayers >= minPlayers && !plugin.getQuizManager().isQuizActive() && !plugin.getSchedulerManager().hasPendingTask())
        {
            // Starts only when no question is open and no task is queued; e.g. with min_players 3,
            // the join that brings the third opted-in player starts it.
            plugin.getSchedulerManager().startQuizScheduler();
        }
    }
    /**
     * 当玩家退出时，清理该玩家的作答数据并广播离开消息。
     * 退出后重新计算有效人数，若有效人数不足且没有活动题目则取消当前答题任务。
     *
     * @param event 玩家退出事件
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event)
    {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();

        // 如果当前有活动答题，则广播玩家离开信息并从作答列表中移除
        if (plugin.getQuizManager().isQuizActive())
        {
            // Once the answer is removed, endQuiz neither scores nor rewards this player.
            plugin.getQuizManager().getPlayerAnswers().remove(playerId);
            Component msg = Component.text(Messages.tr(plugin,"quiz.player_leave", player.getName())).color(NamedTextColor.RED);
            for (Player p : plugin.getServer().getOnlinePlayers())
            {
                // The leaver is still listed among online players during the quit event, so it is
                // excluded by UUID; only players with quiz on see the notice.
                if (plugin.getQuizManager().getPlayerStatus(p) && !p.getUniqueId().equals(playerId)) p.sendMessage(msg);
            }
        }

        // Unloaded before the recount so the leaver no longer counts.
        plugin.getQuizManager().unloadPlayerStatus(player);

        // 重新计算有效在线人数，人数不足且没有活动题目时取消当前答题任务
        int minPlayers = plugin.getConfigManager().getMinPlayers();
        int onlinePlayers = plugin.getQuizManager().getEffectivePlayerCount();
        if (onlinePlayers < minPlayers && !plugin.getQuizManager().isQuizActive()) {
            // An open question is left to finish and only the queued task is cancelled, e.g. when
            // effective players drop from 3 to 2 with min 3 and no question active.
            plugin.getSchedulerManager().cancelCurrentQuizTask();
        }
    }
}
