/*
 * Builds the main quiz menu dialog for one player with Paper's dialog API. It reads the player's
 * normal and extra stats from the plugin's database manager once and renders them into the dialog
 * body. It then adds four quiz-type buttons and a close button. Each quiz button's callback opens
 * a QuizDialog for its type string on the player who clicked. Every label, tooltip and stats line
 * is translated when the dialog is built, so the menu shows the language and numbers as they were
 * at that moment.
 */
package top.altenex.quizzerBot.dialog;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickCallback;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.entity.Player;

import top.altenex.quizzerBot.QuizzerBot;
import top.altenex.quizzerBot.model.PlayerExtraStats;
import top.altenex.quizzerBot.model.PlayerStats;

public class SelectMenu {

    /**
     * Stats, labels and tooltips are resolved here, before any click, so a menu left open keeps
     * showing the snapshot taken when it was created.
     */
    public static Dialog createWithStats(QuizzerBot plugin, Player player) {
        // A use count of -1 lets each button callback fire any number of times; Adventure's
        // default allows only one use, so a second click on the same button would do nothing.
        ClickCallback.Options unlimitedUses = ClickCallback.Options.builder().uses(-1).build();

        // 获取玩家的实际统计信息
        PlayerStats normalStats = plugin.getDbManager().getPlayerStats(player.getUniqueId());
        // Either lookup may yield null for a player with no records; buildStatsText handles that
        // with a "no records" line instead of numbers.
        PlayerExtraStats extraStats = plugin.getDbManager().getPlayerExtraStats(player.getUniqueId());

        // 使用实际的玩家名字
        String playerName = player.getName();

        // 构建统计信息文本（使用翻译与多语言占位符）
        Component statsText = buildStatsText(plugin, playerName, player, normalStats, extraStats);

        // 构建按钮
        List<ActionButton> menuActions = List.of(
                // 普通题型按钮
                ActionButton.builder(Component.text(plugin.getLanguageManager().trForPlayer(player, "type.normal"), NamedTextColor.GOLD))
                        .tooltip(Component.text(plugin.getLanguageManager().trForPlayer(player, "menu.normal.tooltip")))
                        .action(DialogAction.customClick(
                                (view, audience) -> {
                                    // Callbacks receive an Audience, but QuizDialog.create needs a
                                    // Player, so clicks from any other audience are ignored. The
                                    // new dialog is shown to the clicking audience rather than to
                                    // the player captured when the menu was built.
                                    if (audience instanceof Player p) {
                                        // The type strings "NORMAL", "MIDDLE", "CET4" and "CET6"
                                        // are passed through as given; the database lowers them to
                                        // the stored type names.
                                        audience.showDialog(QuizDialog.create(plugin, "NORMAL", p));
                                    }
                                },
                                unlimitedUses
                        ))
                        .build(),
                ActionButton.builder(Component.text(plugin.getLanguageManager().trForPlayer(player, "type.middle"), NamedTextColor.GOLD))
                        .tooltip(Component.text(plugin.getLanguageManager().trForPlayer(player, "menu.middle.tooltip")))
                        .action(DialogAction.customClick(
                                (view, audience) -> {
                                    if (audience instanceof Player p) {
                                        audience.showDialog(QuizDialog.create(plugin, "MIDDLE", p));
                                    }
                                },
                                unlimitedUses
                        ))
                        .build(),
                // 四六级题型按钮
                ActionButton.builder(Component.text(plugin.getLanguageManager().trForPlayer(player, "type.cet4"), NamedTextColor.GOLD))
                        .tooltip(Component.text(plugin.getLanguageManager().trForPlayer(player, "menu.cet4.tooltip")))
                        .action(DialogAction.customClick(
                                (view, audience) -> {
                                    if (audience instanceof Player p) {
                                        audience.showDialog(QuizDialog.create(plugin, "CET4", p));
                                    }
                                },
                                unlimitedUses
                        ))
                        .build(),
                ActionButton.builder(Component.text(plugin.getLanguageManager().trForPlayer(player, "type.cet6"), NamedTextColor.GOLD))
                        .tooltip(Component.text(plugin.getLanguageManager().trForPlayer(player, "menu.cet6.tooltip")))
                        .action(DialogAction.customClick(
                                (view, audience) -> {
                                    if (audience instanceof Player p) {
                                        audience.showDialog(QuizDialog.create(plugin, "CET6", p));
                                    }
                                },
                                unlimitedUses
                        ))
                        .build(),
                // 退出按钮
                ActionButton.builder(Component.text(plugin.getLanguageManager().trForPlayer(player, "dialog.close")))
                        .tooltip(Component.text(plugin.getLanguageManager().trForPlayer(player, "menu.exit.tooltip")))
                        .action(DialogAction.customClick(
                                (view, audience) -> audience.closeDialog(),
                                unlimitedUses
                        ))
                        .build()
        );

        // builder.empty() starts from a blank dialog rather than a registered one. With two
        // columns, the five buttons fill rows in list order: normal and middle, then cet4 and
        // cet6, then the close button alone on the last row.
        return Dialog.create(builder -> builder.empty()
                .base(DialogBase.builder(Component.text(plugin.getLanguageManager().trForPlayer(player, "menu.title"), NamedTextColor.GREEN))
                        .body(List.of(
                                DialogBody.plainMessage(statsText)
                        ))
                        .canCloseWithEscape(true)
                        .build()
                )
                .type(DialogType.multiAction(menuActions)
                        .columns(2) // 两列显示按钮
                        .build()
                )
        );
    }

    /**
     * 构建统计信息文本
     */
    private static Component buildStatsText(QuizzerBot plugin, String playerName, Player player, PlayerStats normalStats, PlayerExtraStats extraStats) {
        // Each section below starts with "\n" after a title line that already ends in "\n", so a
        // blank line separates the title from the normal section and the normal section from the
        // extra section.
        var builder = Component.text();

        // 标题
        builder.append(Component.text(plugin.getLanguageManager().trForPlayer(player, "menu.stats.title",playerName)+"\n")
                .color(NamedTextColor.GOLD)
                .decorate(TextDecoration.BOLD));

        // 普通题型统计
        if (normalStats != null) {
            // The counts pass through MessageFormat as numbers, so they are grouped for the server
            // locale; for example, 1234 attempts shows as "1,234" under en_US if the pattern uses
            // {0}.
            builder.append(Component.text("\n"+plugin.getLanguageManager().trForPlayer(player,"menu.stats.normal.title") + "\n")
                    .color(NamedTextColor.YELLOW));
            builder.append(Component.text(plugin.getLanguageManager().trForPlayer(player, "common.total_attempts", normalStats.gettotal_attempts())+"\n")
                    .color(NamedTextColor.WHITE));
            builder.append(Component.text(plugin.getLanguageManager().trForPlayer(player, "common.correct_count", normalStats.getcorrect_answers())+"\n")
                    .color(NamedTextColor.GREEN));
        } else {
            // The section title is still printed when there are no stats, so both branches keep
            // the same layout, with a gray placeholder in place of the two count lines.
            builder.append(Component.text("\n"+plugin.getLanguageManager().trForPlayer(player,"menu.stats.normal.title") + "\n")
                    .color(NamedTextColor.YELLOW));
            builder.append(Component.text(plugin.getLanguageManager().trForPlayer(player, "common.no_records") + "\n")
                    .color(NamedTextColor.GRAY));
        }

        // 额外题型统计
        if (extraStats != null) {
            // Only attempts and correct answers are shown for the extra stats; the last-played
            // date held by PlayerExtraStats is not displayed.
            builder.append(Component.text("\n"+plugin.getLanguageManager().trForPlayer(player,"menu.stats.extra.title") + "\n")
                    .color(NamedTextColor.YELLOW));
            builder.append(Component.text(plugin.getLanguageManager().trForPlayer(player, "common.total_attempts", extraStats.gettotal_attempts())+"\n")
                    .color(NamedTextColor.WHITE));
            builder.append(Component.text(plugin.getLanguageManager().trForPlayer(player, "common.correct_count", extraStats.getcorrect_answers())+"\n")
                    .color(NamedTextColor.GREEN));
        } else {
            builder.append(Component.text("\n"+plugin.getLanguageManager().trForPlayer(player,"menu.stats.extra.title") + "\n")
                    .color(NamedTextColor.YELLOW));
            builder.append(Component.text(plugin.getLanguageManager().trForPlayer(player, "common.no_records") + "\n")
                    .color(NamedTextColor.GRAY));
        }

        // The result is a single component whose children keep their own colors; the bold style is
        // applied only to the title child.
        return builder.build();
    }
}
