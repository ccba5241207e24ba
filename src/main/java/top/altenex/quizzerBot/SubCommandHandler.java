/*
 * Handles the quiz plugin's /quiz subcommands by turning each parsed Brigadier context into plugin
 * calls and chat replies. Each public handler reads its arguments from the context, calls the
 * plugin's quiz manager, scheduler manager or database manager, and sends the result back to the
 * command sender as Adventure text components built from translation keys. The only state is the
 * plugin reference, which every handler uses to reach those managers, the translation lookup and
 * the shared botEnable flag. Several handlers build clickable text that runs another /quiz
 * command, so one handler's output feeds another: leaderboard names run query, sort links run top,
 * list ids run detail, and the list arrows run list again with a changed page. Every handler
 * except on and off returns 0 whatever happens; those two return 1 when they succeed.
 */
package top.altenex.quizzerBot;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.argument.resolvers.selector.PlayerSelectorArgumentResolver;
import io.papermc.paper.dialog.Dialog;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import top.altenex.quizzerBot.dialog.SelectMenu;
import top.altenex.quizzerBot.i18n.Messages;
import top.altenex.quizzerBot.model.ExtraQuestion;
import top.altenex.quizzerBot.model.PlayerExtraStats;
import top.altenex.quizzerBot.model.PlayerStats;
import top.altenex.quizzerBot.model.Question;

/**
 * Every handler takes a CommandContext over CommandSourceStack and returns an int, which is the
 * shape Brigadier expects of a command executor, so each one can be attached directly to a command
 * node.
 */
public class SubCommandHandler {
    /**
     * The only field, shared by all handlers; managers are fetched through it each time a command
     * runs, not cached at construction.
     */
    private final QuizzerBot plugin;

    public SubCommandHandler(QuizzerBot plugin) {
        this.plugin = plugin;
    }

    // 处理答题命令
    public int handleAnswerCommand(final CommandContext<CommandSourceStack> context) {
        // The answer string goes to the quiz manager unchanged, and only when the sender is a
        // player and a quiz is active; the rest of this method only decides which reply to send.
        final CommandSender sender = context.getSource().getSender();
        final String answer = StringArgumentType.getString(context, "answer");

        // Pattern matching binds the player so submitAnswer and the reply can use Player-only
        // methods without a separate cast.
        if (sender instanceof Player player) {
            if (plugin.getQuizManager().isQuizActive()) {
                plugin.getQuizManager().submitAnswer(player, answer);
            } else {
                // Players get a coloured component; the non-player branch below sends the plain
                // translated string, so console output has no colour.
                player.sendMessage(Component.text(Messages.tr(plugin, "quiz.no_active")).color(NamedTextColor.RED));
            }
        } else {
            // submitAnswer needs a Player, so console and command-block senders are turned away
            // here.
            sender.sendMessage(Messages.tr(plugin, "command.player_only"));
        }
        return 0;
    }

    // 处理排行榜命令
    public int handleTopCommand(final CommandContext<CommandSourceStack> context) {
        // Builds a leaderboard of at most ten players. A normal sort key reads PlayerStats, and
        // any other key reads PlayerExtraStats; the two branches build messages of the same shape.
        final CommandSender sender = context.getSource().getSender();
        String sortBy = "total";
        // The optional type argument is only read when the raw input has more than two
        // space-separated tokens, because reading an argument that was not typed throws. For
        // example, "quiz top" gives 2 tokens and keeps "total", while "quiz top quick" gives 3
        // tokens and reads "quick".
        if (context.getInput().split(" ").length > 2) sortBy = StringArgumentType.getString(context, "type");

        // Shared by both branches; it is passed to the database manager as the maximum number of
        // rows.
        final int limit = 10;

        // Only these four keys choose the normal table. Any other value, including totalExtra,
        // correctExtra or a word that matches nothing, falls into the extra branch below.
        if (sortBy.equals("total") || sortBy.equals("correct") || sortBy.equals("quick") || sortBy.equals("rewards")) {
            // 普通题目
            final List<PlayerStats> leaderboard = plugin.getDbManager().getLeaderboard(sortBy, limit);

            TextComponent.Builder message = Component.text()
                    .append(Component.text(Messages.tr(plugin, "top.title")).color(NamedTextColor.GOLD))
                    .append(Component.text(Messages.tr(plugin, "top.subtitle")).color(NamedTextColor.YELLOW))
                    .append(Component.text(getSortTypeName(sortBy) + "\n\n").color(NamedTextColor.YELLOW).decorate(TextDecoration.BOLD));

            // 构建所有玩家的显示组件
            for (int i = 0; i < leaderboard.size(); i++) {
                // The rank is the list index plus one, so the numbers follow the order the
                // database returned. Each name runs "/quiz query <name>" when clicked, which leads
                // to handleQueryCommand for that player.
                final PlayerStats stats = leaderboard.get(i);

                // 玩家名称组件
                final TextComponent playerName = Component.text((i + 1) + ". " + stats.getusername())
                        .color(NamedTextColor.GREEN)
                        .clickEvent(ClickEvent.runCommand("/quiz query " + stats.getusername()))
                        .hoverEvent(HoverEvent.showText(Component.text(Messages.tr(plugin, "stats.click_detail"))));

                // Only the statistic that matches the sort key is shown beside each name. The
                // default arm covers "total", the only other key that can reach this branch.
                Component statValue = switch (sortBy) {
                    case "correct" ->
                            Component.text(" - " + Messages.tr(plugin, "common.correct_count", stats.getcorrect_answers()))
                                    .color(NamedTextColor.GREEN);
                    case "quick" ->
                            Component.text(" - " + Messages.tr(plugin, "stats.quick", stats.getquick_answers()))
                                    .color(NamedTextColor.AQUA);
                    case "rewards" ->
                            Component.text(" - " + Messages.tr(plugin, "stats.rewards", stats.getdaily_rewards()))
                                    .color(NamedTextColor.LIGHT_PURPLE);
                    default ->
                            Component.text(" - " + Messages.tr(plugin, "common.total_attempts", stats.gettotal_attempts()))
                                    .color(NamedTextColor.WHITE);
                };

                // The newline goes after each row, so rows stack and the footer starts on a fresh
                // line.
                message.append(playerName).append(statValue).append(Component.text("\n"));
            }

            // The footer offers all six sort keys as clickable links. The isActive flag turns the
            // current one gold, and a separator follows every link, the last one included.
            message.append(Component.text("\n" + Messages.tr(plugin, "top.subtitle")).color(NamedTextColor.GRAY))
                    .append(createSortOption("total", Messages.tr(plugin, "top.fields.total"), sortBy.equals("total")))
                    .append(Component.text(Messages.tr(plugin, "top.separator")))
                    .append(createSortOption("correct", Messages.tr(plugin, "top.fields.correct"), sortBy.equals("correct")))
                    .append(Component.text(Messages.tr(plugin, "top.separator")))
                    .append(createSortOption("quick", Messages.tr(plugin, "top.fields.quick"), sortBy.equals("quick")))
                    .append(Component.text(Messages.tr(plugin, "top.separator")))
                    .append(createSortOption("rewards", Messages.tr(plugin, "top.fields.rewards"), sortBy.equals("rewards")))
                    .append(Component.text(Messages.tr(plugin, "top.separator")))
                    .append(createSortOption("totalExtra", Messages.tr(plugin, "menu.stats.extra.title"), sortBy.equals("totalExtra")))
                    .append(Component.text(Messages.tr(plugin, "top.separator")))
                    .append(createSortOption("correctExtra", Messages.tr(plugin, "menu.stats.extra.title") + Messages.tr(plugin, "top.fields.correct"), sortBy.equals("correctExtra")))
                    .append(Component.text(Messages.tr(plugin, "top.separator")));

            // 直接发送消息
            sender.sendMessage(message.build());
        } else {
            // 如果是附加题排行
            final List<PlayerExtraStats> leaderboard = plugin.getDbManager().getExtraLeaderboard(sortBy, limit);

            // Only the extra title has literal backslash-n sequences turned into real line breaks
            // before display; the normal title's text is used as it is.
            TextComponent.Builder message = Component.text()
                    .append(Component.text(Messages.tr(plugin, "top.extra_title").replace("\\n", "\n")).color(NamedTextColor.GOLD))
                    .append(Component.text(Messages.tr(plugin, "top.subtitle")).color(NamedTextColor.YELLOW))
                    .append(Component.text(getSortTypeName(sortBy) + "\n\n").color(NamedTextColor.YELLOW).decorate(TextDecoration.BOLD));

            // The same row layout as the normal branch, over extra statistics, which have only
            // attempt and correct counts.
            for (int i = 0; i < leaderboard.size(); i++) {
                // Row objects come from the extra leaderboard query, so clicking a name still
                // opens the normal query view for that player.
                final PlayerExtraStats stats = leaderboard.get(i);

                // 玩家名称组件
                final TextComponent playerName = Component.text((i + 1) + ". " + stats.getusername())
                        .color(NamedTextColor.GREEN)
                        .clickEvent(ClickEvent.runCommand("/quiz query " + stats.getusername()))
                        .hoverEvent(HoverEvent.showText(Component.text(Messages.tr(plugin, "stats.click_detail"))));

                // Only correctExtra shows correct answers; totalExtra and any unrecognised key
                // fall to the default and show total attempts. For example, "/quiz top foo" lands
                // here and lists extra total attempts under the label chosen by getSortTypeName's
                // default.
                Component statValue = switch (sortBy) {
                    case "correctExtra" ->
                            Component.text(" - " + Messages.tr(plugin, "common.correct_count", stats.getcorrect_answers()))
                                    .color(NamedTextColor.GREEN);
                    default ->
                            Component.text(" - " + Messages.tr(plugin, "common.total_attempts", stats.gettotal_attempts()))
                                    .color(NamedTextColor.WHITE);
                };

                // After this loop the footer's first four links are always passed false for
                // isActive, since sortBy in this branch can never be one of the four normal keys.
                message.append(playerName).append(statValue).append(Component.text("\n"));
            }

            // 添加排序切换选项
            message.append(Component.text("\n" + Messages.tr(plugin, "top.subtitle")).color(NamedTextColor.GRAY))
                    .append(createSortOption("total", Messages.tr(plugin, "top.fields.total"), false))
                    .append(Component.text(Messages.tr(plugin, "top.separator")))
                    .append(createSortOption("correct", Messages.tr(plugin, "top.fields.correct"), false))
                    .append(Component.text(Messages.tr(plugin, "top.separator")))
                    .append(createSortOption("quick", Messages.tr(plugin, "top.fields.quick"), false))
                    .append(Component.text(Messages.tr(plugin, "top.separator")))
                    .append(createSortOption("rewards", Messages.tr(plugin, "top.fields.rewards"), false))
                    .append(Component.text(Messages.tr(plugin, "top.separator")))
                    .append(createSortOption("totalExtra", Messages.tr(plugin, "menu.stats.extra.title"), sortBy.equals("totalExtra")))
                    .append(Component.text(Messages.tr(plugin, "top.separator")))
                    .append(createSortOption("correctExtra", Messages.tr(plugin, "menu.stats.extra.title") + Messages.tr(plugin, "top.fields.correct"), sortBy.equals("correctExtra")))
                    .append(Component.text(Messages.tr(plugin, "top.separator")));
            // 直接发送消息
            sender.sendMessage(message.build());
        }
        // The reply is sent in either branch before returning; an empty leaderboard still produces
        // the title and the footer.
        return 0;
    }

    // 处理查询命令
    public int handleQueryCommand(final CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // The target is a player selector, so it can be a name or a selector such as @p, resolved
        // against the command source.
        final PlayerSelectorArgumentResolver targetResolver = context.getArgument("target", PlayerSelectorArgumentResolver.class);
        final CommandSender sender = context.getSource().getSender();

        // An empty result means the selector matched no online player. A usage hint is sent
        // instead of a lookup, because getFirst below would throw on an empty list.
        if (targetResolver.resolve(context.getSource()).isEmpty()) {
            sender.sendMessage(Component.text(Messages.tr(plugin, "stats.usage_query")).color(NamedTextColor.RED));
            return 0;
        }
        // The selector is resolved a second time, and only the first match is reported, so a
        // selector that matches several players shows one of them.
        final Player player = targetResolver.resolve(context.getSource()).getFirst();

        // Stats are looked up by the player's current name. handleMeCommand uses the UUID instead,
        // so the two could differ for a renamed player if the stored username is not kept up to
        // date.
        final PlayerStats stats = plugin.getDbManager().getPlayerStatsByUsername(player.getName());

        // A null result means no row exists for that name, which is reported as "not found" rather
        // than as zero statistics.
        if (stats == null) {
            sender.sendMessage(Component.text(Messages.tr(plugin, "stats.not_found")).color(NamedTextColor.YELLOW));
            return 0;
        }

        // 直接发送消息
        final Component message = Component.text()
                .append(Component.text(Messages.tr(plugin, "stats.header_query")).color(NamedTextColor.GOLD))
                .append(Component.text(Messages.tr(plugin, "common.total_attempts", stats.gettotal_attempts()) + "\n").color(NamedTextColor.WHITE))
                .append(Component.text(Messages.tr(plugin, "common.correct_count", stats.getcorrect_answers()) + "\n").color(NamedTextColor.GREEN))
                .append(Component.text(Messages.tr(plugin, "stats.quick", stats.getquick_answers()) + "\n").color(NamedTextColor.AQUA))
                .append(Component.text(Messages.tr(plugin, "stats.rewards", stats.getdaily_rewards()) + "\n").color(NamedTextColor.LIGHT_PURPLE))
                .append(Component.text(Messages.tr(plugin, "stats.last_played", stats.last_played_date())).color(NamedTextColor.GRAY))
                .build();

        // The report goes to the player who ran the command, not to the target.
        sender.sendMessage(message);
        return 0;
    }

    // 处理个人统计命令
    public int handleMeCommand(final CommandContext<CommandSourceStack> context) {
        // Shows the sender both normal and extra statistics. Both are fetched by UUID, and the
        // extra section falls back to a "no data" line when there are no extra stats.
        final CommandSender sender = context.getSource().getSender();

        if (sender instanceof Player player) {
            // Both records are fetched up front, before either is checked for null.
            final PlayerStats stats = plugin.getDbManager().getPlayerStats(player.getUniqueId());
            final PlayerExtraStats statsExtra = plugin.getDbManager().getPlayerExtraStats(player.getUniqueId());

            // A missing normal record returns here before the extra record is looked at, so a
            // player with only extra statistics still gets the "no record" reply.
            if (stats == null) {
                player.sendMessage(Component.text(Messages.tr(plugin, "stats.no_record_me")).color(NamedTextColor.YELLOW));
                return 0;
            }
            // The two messages are the same up to the extra header; only the lines below it depend
            // on whether extra stats exist.
            if (statsExtra == null) {
                // 直接发送消息
                final Component message = Component.text()
                        .append(Component.text(Messages.tr(plugin, "stats.header_me_quiz")).color(NamedTextColor.GOLD))
                        .append(Component.text(Messages.tr(plugin, "common.total_attempts", stats.gettotal_attempts()) + "\n").color(NamedTextColor.WHITE))
                        .append(Component.text(Messages.tr(plugin, "common.correct_count", stats.getcorrect_answers()) + "\n").color(NamedTextColor.GREEN))
                        .append(Component.text(Messages.tr(plugin, "stats.quick", stats.getquick_answers()) + "\n").color(NamedTextColor.AQUA))
                        .append(Component.text(Messages.tr(plugin, "stats.rewards", stats.getdaily_rewards()) + "\n").color(NamedTextColor.LIGHT_PURPLE))
                        .append(Component.text(Messages.tr(plugin, "stats.last_played", stats.last_played_date()) + "\n").color(NamedTextColor.GRAY))
                        .append(Component.text(Messages.tr(plugin, "stats.header_me_extra")).color(NamedTextColor.GOLD))
                        .append(Component.text(Messages.tr(plugin, "stats.no_data")).color(NamedTextColor.WHITE))
                        .build();

                // The normal last-played line ends in a newline in both layouts so the extra
                // header starts on its own line; the last line of each message has no trailing
                // newline.
                player.sendMessage(message);
            } else {
                // 直接发送消息
                final Component message = Component.text()
                        .append(Component.text(Messages.tr(plugin, "stats.header_me_quiz")).color(NamedTextColor.GOLD))
                        .append(Component.text(Messages.tr(plugin, "common.total_attempts", stats.gettotal_attempts()) + "\n").color(NamedTextColor.WHITE))
                        .append(Component.text(Messages.tr(plugin, "common.correct_count", stats.getcorrect_answers()) + "\n").color(NamedTextColor.GREEN))
                        .append(Component.text(Messages.tr(plugin, "stats.quick", stats.getquick_answers()) + "\n").color(NamedTextColor.AQUA))
                        .append(Component.text(Messages.tr(plugin, "stats.rewards", stats.getdaily_rewards()) + "\n").color(NamedTextColor.LIGHT_PURPLE))
                        .append(Component.text(Messages.tr(plugin, "stats.last_played", stats.last_played_date()) + "\n").color(NamedTextColor.GRAY))
                        .append(Component.text(Messages.tr(plugin, "stats.header_me_extra")).color(NamedTextColor.GOLD))
                        .append(Component.text(Messages.tr(plugin, "common.total_attempts", statsExtra.gettotal_attempts()) + "\n").color(NamedTextColor.WHITE))
                        .append(Component.text(Messages.tr(plugin, "common.correct_count", statsExtra.getcorrect_answers()) + "\n").color(NamedTextColor.GREEN))
                        .append(Component.text(Messages.tr(plugin, "stats.last_played", statsExtra.last_played_date())).color(NamedTextColor.GRAY))
                        .build();

                // The extra section shows only attempts, correct answers and last played date,
                // because PlayerExtraStats is read through just those three accessors here.
                player.sendMessage(message);
            }
        } else {
            sender.sendMessage(Messages.tr(plugin, "command.player_only"));
        }
        return 0;
    }

    // 处理对话框命令
    public int handleDialogCommand(final CommandContext<CommandSourceStack> context) {
        // Dialogs can only be shown to players, so non-players get the player-only message.
        final CommandSender sender = context.getSource().getSender();

        if (sender instanceof Player player) {
            // The menu is rebuilt on every call with the calling player, so it reflects their
            // statistics at the moment they open it.
            final Dialog selectMenu = SelectMenu.createWithStats(plugin, player);
            player.showDialog(selectMenu);
        } else {
            sender.sendMessage(Messages.tr(plugin, "command.player_only"));
        }
        return 0;
    }

    // 处理 on 命令
    public int handleQuizOn(final CommandContext<CommandSourceStack> context) {
        // Sets this player's status in the quiz manager to true; handleQuizOff is the same with
        // false.
        final CommandSender sender = context.getSource().getSender();
        if (sender instanceof Player player) {
            plugin.getQuizManager().setPlayerStatus(player, true);
            player.sendMessage(Component.text(Messages.tr(plugin, "quiz.on_success")));
            // Returns 1 on success and 0 for non-players, unlike most handlers in this class,
            // which always return 0.
            return 1;
        } else {
            sender.sendMessage(Messages.tr(plugin, "command.player_only"));
            return 0;
        }
    }

    // 处理 off 命令
    public int handleQuizOff(final CommandContext<CommandSourceStack> context) {
        // Mirror of handleQuizOn: the same player check with the status set to false.
        final CommandSender sender = context.getSource().getSender();
        if (sender instanceof Player player) {
            plugin.getQuizManager().setPlayerStatus(player, false);
            player.sendMessage(Component.text(Messages.tr(plugin, "quiz.off_success")));
            return 1;
        } else {
            sender.sendMessage(Messages.tr(plugin, "command.player_only"));
            return 0;
        }
    }

    // 处理添加命令
    public int handleAddCommand(final CommandContext<CommandSourceStack> context) {
        // All six arguments are read as plain strings. Nothing here checks that the answer is one
        // of A to D; that check exists only in the modify handlers.
        final CommandSender sender = context.getSource().getSender();
        final String quiz = StringArgumentType.getString(context, "quiz");
        final String optA = StringArgumentType.getString(context, "optionA");
        final String optB = StringArgumentType.getString(context, "optionB");
        final String optC = StringArgumentType.getString(context, "optionC");
        final String optD = StringArgumentType.getString(context, "optionD");
        final String answer = StringArgumentType.getString(context, "answer");
        try {
            // The new question is built with 0 as its first argument and true and 0 as its last
            // two arguments; the database manager stores it.
            Question question = new Question(0, quiz, optA, optB, optC, optD, answer, true, 0);
            // The boolean from addQuestion picks the success or failure reply, and the question
            // text is echoed in both.
            if (plugin.getDbManager().addQuestion(question)) {
                sender.sendMessage(Component.text(Messages.tr(plugin, "admin.add_success", quiz)).color(NamedTextColor.GREEN));
            } else {
                sender.sendMessage(Component.text(Messages.tr(plugin, "admin.add_fail", quiz)).color(NamedTextColor.RED));
            }
        } catch (NumberFormatException e) {
            // If a NumberFormatException escapes the try block, only the server log records it,
            // and the sender gets no reply.
            QuizzerBot.log.warning("添加问题时出现错误" + e.getMessage());
        }
        return 0;
    }

    // 处理 addextra 命令
    public int handleAddExtraNormalCommand(final CommandContext<CommandSourceStack> context) {
        // Same argument layout as handleAddCommand, but it writes an ExtraQuestion through
        // addExtraQuestion.
        final CommandSender sender = context.getSource().getSender();
        final String quiz = StringArgumentType.getString(context, "quiz");
        final String optA = StringArgumentType.getString(context, "optionA");
        final String optB = StringArgumentType.getString(context, "optionB");
        final String optC = StringArgumentType.getString(context, "optionC");
        final String optD = StringArgumentType.getString(context, "optionD");
        final String answer = StringArgumentType.getString(context, "answer");
        try {
            // The second constructor argument is the literal "normal"; the remaining arguments
            // follow the same order as in handleAddCommand.
            ExtraQuestion question = new ExtraQuestion(0, "normal", quiz, optA, optB, optC, optD, answer, true, 0);
            if (plugin.getDbManager().addExtraQuestion(question)) {
                sender.sendMessage(Component.text(Messages.tr(plugin, "admin.add_extra_success", quiz)).color(NamedTextColor.GREEN));
            } else {
                sender.sendMessage(Component.text(Messages.tr(plugin, "admin.add_extra_fail", quiz)).color(NamedTextColor.RED));
            }
        } catch (Exception e) {
            // This catch takes any Exception, wider than the normal add handler, and again only
            // logs the message.
            QuizzerBot.log.warning("添加附加(normal)题目时出现错误: " + e.getMessage());
        }
        return 0;
    }

    // 处理删除命令
    public int handleDeleteCommand(final CommandContext<CommandSourceStack> context) {
        final CommandSender sender = context.getSource().getSender();
        // IntegerArgumentType hands back an already-parsed int, so a non-numeric id is rejected by
        // Brigadier before this method runs.
        final int id = IntegerArgumentType.getInteger(context, "id");
        try {
            // Nothing returned by deleteQuestion is used, so the success message follows any call
            // that does not throw NumberFormatException, whether or not a row with that id
            // existed.
            plugin.getDbManager().deleteQuestion(id);
            sender.sendMessage(Component.text(Messages.tr(plugin, "admin.delete_success", id)).color(NamedTextColor.GREEN));
        } catch (NumberFormatException e) {
            sender.sendMessage(Component.text(Messages.tr(plugin, "command.invalid_id")).color(NamedTextColor.RED));
        }
        return 0;
    }

    // 处理删除附加题命令
    public int handleDeleteExtraCommand(final CommandContext<CommandSourceStack> context) {
        final CommandSender sender = context.getSource().getSender();
        final int id = IntegerArgumentType.getInteger(context, "id");
        try {
            // Same pattern for the extra table: the success reply does not depend on whether the
            // id existed.
            plugin.getDbManager().deleteExtraQuestion(id);
            sender.sendMessage(Component.text(Messages.tr(plugin, "admin.delete_extra_success", id)).color(NamedTextColor.GREEN));
        } catch (NumberFormatException e) {
            sender.sendMessage(Component.text(Messages.tr(plugin, "command.invalid_id_extra")).color(NamedTextColor.RED));
        }
        return 0;
    }

    // 处理切换命令
    public int handleToggleCommand(final CommandContext<CommandSourceStack> context) {
        final CommandSender sender = context.getSource().getSender();
        // Both the id and the status are typed arguments, so "status" must parse as a Brigadier
        // boolean before this handler runs.
        final int id = IntegerArgumentType.getInteger(context, "id");
        final boolean status = BoolArgumentType.getBool(context, "status");
        try {
            // A false result is reported as "not found", the only failure reason this handler
            // names.
            if (plugin.getDbManager().toggleQuestion(id, status)) {
                // The id and the new status are both passed to the translation, so the reply
                // states what was changed.
                sender.sendMessage(Component.text(Messages.tr(plugin, "admin.toggle_success", id, status)).color(NamedTextColor.YELLOW));
            } else {
                sender.sendMessage(Component.text(Messages.tr(plugin, "admin.toggle_fail_not_found", id)).color(NamedTextColor.RED));
            }
        } catch (NumberFormatException e) {
            sender.sendMessage(Component.text(Messages.tr(plugin, "command.invalid_id")).color(NamedTextColor.RED));
        }
        return 0;
    }

    // 处理切换附加题命令
    public int handleToggleExtraCommand(final CommandContext<CommandSourceStack> context) {
        final CommandSender sender = context.getSource().getSender();
        // Mirror of handleToggleCommand for extra questions, with the extra-specific translation
        // keys.
        final int id = IntegerArgumentType.getInteger(context, "id");
        final boolean status = BoolArgumentType.getBool(context, "status");
        try {
            // As in the normal toggle, false from the database manager means the id was not found.
            if (plugin.getDbManager().toggleExtraQuestion(id, status)) {
                sender.sendMessage(Component.text(Messages.tr(plugin, "admin.toggle_extra_success", id, status)).color(NamedTextColor.YELLOW));
            } else {
                sender.sendMessage(Component.text(Messages.tr(plugin, "admin.toggle_extra_fail_not_found", id)).color(NamedTextColor.RED));
            }
        } catch (NumberFormatException e) {
            sender.sendMessage(Component.text(Messages.tr(plugin, "command.invalid_id_extra")).color(NamedTextColor.RED));
        }
        return 0;
    }

    // 处理修改命令
    public int handleModifyCommand(final CommandContext<CommandSourceStack> context) {
        // Updates one column of a normal question. Lower-case aliases are mapped to the stored
        // field names, and the value is converted where needed before the database manager is
        // called.
        final CommandSender sender = context.getSource().getSender();
        final int id = IntegerArgumentType.getInteger(context, "id");
        // Not final, because the switch below replaces the alias with the stored field name.
        String field = StringArgumentType.getString(context, "field");
        final String valueStr = StringArgumentType.getString(context, "value");
        try {
            // 转换字段值类型
            Object value;
            // For example, "optb" becomes "optB" with the value unchanged, and "enable" becomes
            // "isEnable" with a Boolean. Boolean.parseBoolean returns true only for "true" in any
            // case, so "yes" or "1" store false. Names without an alias, such as "quiz" or
            // "answer", pass through as they are.
            switch (field) {
                case "enable" -> {field = "isEnable"; value = Boolean.parseBoolean(valueStr);}
                case "opta" -> {field = "optA"; value = valueStr;}
                case "optb" -> {field = "optB"; value = valueStr;}
                case "optc" -> {field = "optC"; value = valueStr;}
                case "optd" -> {field = "optD"; value = valueStr;}
                // The show count is passed on as a String, not converted to a number here.
                case "showcount" -> {field = "showCount"; value = valueStr;}
                default -> value = valueStr;
            }
            // 如果修改的是答案字段，则检查是否符合规范("A"，"b")
            if (field.equals("answer") && !valueStr.matches("[A-Da-d]")) {
                sender.sendMessage(Component.text(Messages.tr(plugin, "admin.modify_invalid_answer")).color(NamedTextColor.RED));
                return 0;
            }
            // Logs the id, the mapped field and the converted value, for example "12 optB Paris"
            // or "7 isEnable false".
            QuizzerBot.log.info(id + " " + field + " " + value);
            // The mapped column name and the Object value go to the database manager; false is
            // reported as "not found".
            boolean success = plugin.getDbManager().updateQuestionField(id, field, value);
            if (success) {
                sender.sendMessage(Component.text(Messages.tr(plugin, "admin.modify_success", id, field)).color(NamedTextColor.GREEN));
            } else {
                sender.sendMessage(Component.text(Messages.tr(plugin, "admin.modify_fail_not_found")).color(NamedTextColor.RED));
            }
        } catch (NumberFormatException e) {
            // NumberFormatException extends IllegalArgumentException, so it has to be caught
            // first; in the reverse order the second catch would be unreachable and the class
            // would not compile.
            sender.sendMessage(Component.text(Messages.tr(plugin, "command.invalid_id")).color(NamedTextColor.RED));
        } catch (IllegalArgumentException e) {
            // Any other IllegalArgumentException raised in the try block has its message passed
            // into the invalid-value reply.
            sender.sendMessage(Component.text(Messages.tr(plugin, "command.invalid_value_type", e.getMessage())).color(NamedTextColor.RED));
        }
        return 0;
    }

    // 处理修改附加题命令
    public int handleModifyExtraCommand(final CommandContext<CommandSourceStack> context) {
        // Same flow as handleModifyCommand but writes the extra table, and it also accepts a
        // "type" field.
        final CommandSender sender = context.getSource().getSender();
        final int id = IntegerArgumentType.getInteger(context, "id");
        String field = StringArgumentType.getString(context, "field");
        final String valueStr = StringArgumentType.getString(context, "value");
        try {
            // 转换字段值类型
            Object value;
            switch (field) {
                case "enable" -> {field = "isEnable"; value = Boolean.parseBoolean(valueStr);}
                // "type" maps to itself. Listing it only spells out the name; the default arm
                // would give the same result.
                case "type" -> {field = "type"; value = valueStr;}
                case "opta" -> {field = "optA"; value = valueStr;}
                case "optb" -> {field = "optB"; value = valueStr;}
                case "optc" -> {field = "optC"; value = valueStr;}
                case "optd" -> {field = "optD"; value = valueStr;}
                case "showcount" -> {field = "showCount"; value = valueStr;}
                default -> value = valueStr;
            }
            // 如果修改的是答案字段，则检查是否符合规范("A"，"b")
            if (field.equals("answer") && !valueStr.matches("[A-Da-d]")) {
                sender.sendMessage(Component.text(Messages.tr(plugin, "admin.modify_extra_invalid_answer")).color(NamedTextColor.RED));
                return 0;
            }
            QuizzerBot.log.info(id + " " + field + " " + value);
            // Writes through updateExtraQuestionField; as before, false means no row with this id.
            boolean success = plugin.getDbManager().updateExtraQuestionField(id, field, value);
            if (success) {
                sender.sendMessage(Component.text(Messages.tr(plugin, "admin.modify_extra_success", id, field)).color(NamedTextColor.GREEN));
            } else {
                sender.sendMessage(Component.text(Messages.tr(plugin, "admin.modify_extra_fail_not_found")).color(NamedTextColor.RED));
            }
        } catch (NumberFormatException e) {
            // Caught before IllegalArgumentException for the same subclass reason as in
            // handleModifyCommand.
            sender.sendMessage(Component.text(Messages.tr(plugin, "command.invalid_id_extra")).color(NamedTextColor.RED));
        } catch (IllegalArgumentException e) {
            sender.sendMessage(Component.text(Messages.tr(plugin, "command.invalid_value_type_extra", e.getMessage())).color(NamedTextColor.RED));
        }
        return 0;
    }

    // 处理列表命令
    public int handleListCommand(final CommandContext<CommandSourceStack> context) {
        // Lists normal question ids ten per page. The page and the sort flag are optional, and the
        // sort flag can only be given after a page.
        final CommandSender sender = context.getSource().getSender();
        int page = 1;
        // Tokens are counted on the raw input: "quiz list" is 2 tokens and stays on page 1, "quiz
        // list 3" is 3 and reads page 3, and "quiz list 3 true" is 4 and also reads sortBy.
        if (context.getInput().split(" ").length > 2) page = IntegerArgumentType.getInteger(context, "page");
        boolean sortBy = false;
        // Because this check needs more tokens than the page check, a sort flag is never read
        // without a page.
        if (context.getInput().split(" ").length > 3) sortBy = BoolArgumentType.getBool(context, "sortBy");
        final int perPage = 10;
        // Page number, page size and sort flag are handed to the database manager, which turns
        // them into a query.
        final List<Question> questions = plugin.getDbManager().getQuestions(page, perPage, sortBy);
        TextComponent.Builder message = Component.text();

        message.append(Component.text(Messages.tr(plugin, "list.title", page)).color(NamedTextColor.GOLD));
        // The header says which order is in use, so the count column below is explained when it
        // appears.
        if (sortBy) {
            message.append(Component.text(Messages.tr(plugin, "list.sort_count")).color(NamedTextColor.YELLOW));
        } else {
            message.append(Component.text(Messages.tr(plugin, "list.sort_default")).color(NamedTextColor.YELLOW));
        }

        for (Question q : questions) {
            // Each id is a link that runs "/quiz detail <id>", which is served by
            // handleDetailCommand.
            TextComponent idComponent = Component.text("[" + q.getId() + "]")
                    .color(NamedTextColor.GREEN)
                    .clickEvent(ClickEvent.runCommand("/quiz detail " + q.getId()))
                    .hoverEvent(HoverEvent.showText(Component.text(Messages.tr(plugin, "stats.click_detail"))));
            message.append(idComponent);

            if (sortBy) {
                // The show count is appended only in count-sorted mode, for example "[12] - 40".
                message.append(Component.text(" - " + q.getShowCount()));
            }

            message.append(Component.text("\n"));
        }

        TextComponent.Builder pagination = Component.text();
        // On page 1 the back arrow is drawn grey with no click action, so it cannot lead to page
        // 0.
        if (page > 1) {
            // 参数顺序: 页码在前, 排序在后
            String prevCommand = "/quiz list " + (page - 1) + (sortBy ? " true" : "");
            // The rebuilt command keeps " true" only when sorting, so paging preserves the sort
            // mode; for example, page 3 sorted goes back to "/quiz list 2 true".
            pagination.append(Component.text("<<")
                    .color(NamedTextColor.BLUE)
                    .clickEvent(ClickEvent.runCommand(prevCommand))
                    .hoverEvent(HoverEvent.showText(Component.text(Messages.tr(plugin, "list.prev_page")))));
        } else {
            pagination.append(Component.text("<<").color(NamedTextColor.GRAY));
        }

        // Four spaces separate the two arrows on the same line.
        pagination.append(Component.text("    "));

        // The forward arrow is built on every page, with no check on how many questions remain;
        // for example, page 3 unsorted links to "/quiz list 4".
        String nextCommand = "/quiz list " + (page + 1) + (sortBy ? " true" : "");
        pagination.append(Component.text(">>")
                .color(NamedTextColor.BLUE)
                .clickEvent(ClickEvent.runCommand(nextCommand))
                .hoverEvent(HoverEvent.showText(Component.text(Messages.tr(plugin, "list.next_page")))));

        message.append(pagination.build());
        sender.sendMessage(message.build());
        return 0;
    }

    // 处理附加题列表命令
    public int handleListExtraCommand(final CommandContext<CommandSourceStack> context) {
        // Same layout as handleListCommand for extra questions, but the command has one more
        // literal word.
        final CommandSender sender = context.getSource().getSender();
        int page = 1;
        // Every threshold is one higher because "quiz extra list" is already 3 tokens: "quiz extra
        // list 2" is 4 and reads the page, and "quiz extra list 2 true" is 5 and also reads
        // sortBy.
        if (context.getInput().split(" ").length > 3) page = IntegerArgumentType.getInteger(context, "page");
        boolean sortBy = false;
        if (context.getInput().split(" ").length > 4) sortBy = BoolArgumentType.getBool(context, "sortBy");
        final int perPage = 10;
        final List<ExtraQuestion> questions = plugin.getDbManager().getExtraQuestions(page, perPage, sortBy);
        TextComponent.Builder message = Component.text();

        message.append(Component.text(Messages.tr(plugin, "list.title", page)).color(NamedTextColor.GOLD));
        if (sortBy) {
            message.append(Component.text(Messages.tr(plugin, "list.sort_count")).color(NamedTextColor.YELLOW));
        } else {
            message.append(Component.text(Messages.tr(plugin, "list.sort_default")).color(NamedTextColor.YELLOW));
        }

        for (ExtraQuestion q : questions) {
            // Ids here link to "/quiz extra detail <id>", so clicks reach handleDetailExtraCommand
            // rather than the normal detail view.
            TextComponent idComponent = Component.text("[" + q.getId() + "]")
                    .color(NamedTextColor.GREEN)
                    .clickEvent(ClickEvent.runCommand("/quiz extra detail " + q.getId()))
                    .hoverEvent(HoverEvent.showText(Component.text(Messages.tr(plugin, "stats.click_detail"))));
            message.append(idComponent);

            if (sortBy) {
                message.append(Component.text(" - " + q.getShowCount()));
            }

            message.append(Component.text("\n"));
        }

        TextComponent.Builder pagination = Component.text();
        // The back arrow follows the same rule as the normal list, but its command includes the
        // extra word, for example "/quiz extra list 1 true".
        if (page > 1) {
            // 参数顺序: 页码在前, 排序在后
            String prevCommand = "/quiz extra list " + (page - 1) + (sortBy ? " true" : "");
            pagination.append(Component.text("<<")
                    .color(NamedTextColor.BLUE)
                    .clickEvent(ClickEvent.runCommand(prevCommand))
                    .hoverEvent(HoverEvent.showText(Component.text(Messages.tr(plugin, "list.prev_page")))));
        } else {
            pagination.append(Component.text("<<").color(NamedTextColor.GRAY));
        }

        pagination.append(Component.text("    "));

        // The forward arrow is built on every page, as in the normal list.
        String nextCommand = "/quiz extra list " + (page + 1) + (sortBy ? " true" : "");
        pagination.append(Component.text(">>")
                .color(NamedTextColor.BLUE)
                .clickEvent(ClickEvent.runCommand(nextCommand))
                .hoverEvent(HoverEvent.showText(Component.text(Messages.tr(plugin, "list.next_page")))));

        message.append(pagination.build());
        sender.sendMessage(message.build());
        return 0;
    }

    // 处理详情命令
    public int handleDetailCommand(final CommandContext<CommandSourceStack> context) {
        // Prints every stored field of one normal question, or a not-found reply when the database
        // manager returns null.
        final CommandSender sender = context.getSource().getSender();
        final int id = IntegerArgumentType.getInteger(context, "id");
        try {
            final Question question = plugin.getDbManager().getQuestionById(id);
            // A null result is the only not-found signal, so the reply is sent and the method
            // returns before any getter is called.
            if (question == null) {
                sender.sendMessage(Component.text(Messages.tr(plugin, "detail.not_found", id)).color(NamedTextColor.RED));
                return 0;
            }
            TextComponent.Builder message = Component.text();

            message.append(Component.text(Messages.tr(plugin, "detail.title", id)).color(NamedTextColor.GOLD));
            message.append(Component.text(Messages.tr(plugin, "detail.quiz", question.getQuiz())).color(NamedTextColor.WHITE));
            message.append(Component.text(Messages.tr(plugin, "detail.optA", question.getOptA())).color(NamedTextColor.GRAY));
            message.append(Component.text(Messages.tr(plugin, "detail.optB", question.getOptB())).color(NamedTextColor.GRAY));
            message.append(Component.text(Messages.tr(plugin, "detail.optC", question.getOptC())).color(NamedTextColor.GRAY));
            message.append(Component.text(Messages.tr(plugin, "detail.optD", question.getOptD())).color(NamedTextColor.GRAY));
            message.append(Component.text(Messages.tr(plugin, "detail.answer", question.getAnswer())).color(NamedTextColor.GREEN));
            // The enabled flag is shown as one of two fixed literal labels rather than a
            // translation key, so these words stay the same in every language setting.
            message.append(Component.text(Messages.tr(plugin, "detail.status", question.isEnable() ? "启用" : "禁用")).color(NamedTextColor.YELLOW));
            // The show count is the same value that count-sorted list pages print beside each id.
            message.append(Component.text(Messages.tr(plugin, "detail.count", question.getShowCount())).color(NamedTextColor.AQUA));

            sender.sendMessage(message.build());
        } catch (NumberFormatException e) {
            sender.sendMessage(Component.text(Messages.tr(plugin, "command.invalid_id")).color(NamedTextColor.RED));
        }
        return 0;
    }

    // 处理附加题详情命令
    public int handleDetailExtraCommand(final CommandContext<CommandSourceStack> context) {
        // Same rendering as handleDetailCommand over an ExtraQuestion; the type field is not
        // shown.
        final CommandSender sender = context.getSource().getSender();
        final int id = IntegerArgumentType.getInteger(context, "id");
        try {
            final ExtraQuestion question = plugin.getDbManager().getExtraQuestionById(id);
            if (question == null) {
                // Reuses the normal detail.not_found key, while the invalid-id reply below uses an
                // extra-specific key.
                sender.sendMessage(Component.text(Messages.tr(plugin, "detail.not_found", id)).color(NamedTextColor.RED));
                return 0;
            }
            TextComponent.Builder message = Component.text();

            message.append(Component.text(Messages.tr(plugin, "detail.title", id)).color(NamedTextColor.GOLD));
            message.append(Component.text(Messages.tr(plugin, "detail.quiz", question.getQuiz())).color(NamedTextColor.WHITE));
            message.append(Component.text(Messages.tr(plugin, "detail.optA", question.getOptA())).color(NamedTextColor.GRAY));
            message.append(Component.text(Messages.tr(plugin, "detail.optB", question.getOptB())).color(NamedTextColor.GRAY));
            message.append(Component.text(Messages.tr(plugin, "detail.optC", question.getOptC())).color(NamedTextColor.GRAY));
            message.append(Component.text(Messages.tr(plugin, "detail.optD", question.getOptD())).color(NamedTextColor.GRAY));
            message.append(Component.text(Messages.tr(plugin, "detail.answer", question.getAnswer())).color(NamedTextColor.GREEN));
            message.append(Component.text(Messages.tr(plugin, "detail.status", question.isEnable() ? "启用" : "禁用")).color(NamedTextColor.YELLOW));
            message.append(Component.text(Messages.tr(plugin, "detail.count", question.getShowCount())).color(NamedTextColor.AQUA));

            sender.sendMessage(message.build());
        } catch (NumberFormatException e) {
            sender.sendMessage(Component.text(Messages.tr(plugin, "command.invalid_id_extra")).color(NamedTextColor.RED));
        }
        return 0;
    }

    // 处理立即开始答题命令
    public int handleStartNowCommand(final CommandContext<CommandSourceStack> context) {
        // Starts a round immediately. It refuses when a quiz is already running and when the bot
        // is disabled, checked in that order.
        final CommandSender sender = context.getSource().getSender();
        try {
            // Checked first, so a running quiz is reported even if the bot has since been
            // disabled.
            if (plugin.getQuizManager().isQuizActive()) {
                sender.sendMessage(Component.text(Messages.tr(plugin, "quiz.startnow_already_active")).color(NamedTextColor.RED));
                return 0;
            }
            // botEnable is the plugin-wide flag that the stop and enable handlers write; starting
            // on demand is only allowed while it is true.
            if (plugin.botEnable) {
                // The start goes through the scheduler manager rather than straight to the quiz
                // manager.
                plugin.getSchedulerManager().startQuizNow();
                sender.sendMessage(Component.text(Messages.tr(plugin, "quiz.startnow_started")).color(NamedTextColor.YELLOW));
            } else {
                sender.sendMessage(Component.text(Messages.tr(plugin, "quiz.startnow_disabled")).color(NamedTextColor.YELLOW));
            }
        } catch (Exception e) {
            // A failure is both reported to the sender with the exception message and logged at
            // severe level.
            sender.sendMessage(Component.text(Messages.tr(plugin, "admin.startnow_fail", e.getMessage())).color(NamedTextColor.RED));
            QuizzerBot.log.severe("立即启动答题失败: " + e.getMessage());
        }
        return 0;
    }

    // 处理停止命令
    public int handleStopCommand(final CommandContext<CommandSourceStack> context) {
        final CommandSender sender = context.getSource().getSender();
        try {
            // The flag is cleared before stopping, so handleStartNowCommand refuses new rounds
            // afterwards until handleEnableCommand sets it back to true.
            plugin.botEnable = false;
            plugin.getQuizManager().stop();
            sender.sendMessage(Component.text(Messages.tr(plugin, "quiz.stop")).color(NamedTextColor.YELLOW));
        } catch (NumberFormatException e) {
            sender.sendMessage(Component.text(Messages.tr(plugin, "admin.stop_fail")).color(NamedTextColor.RED));
        }
        return 0;
    }

    // 处理开关命令
    public int handleEnableCommand(final CommandContext<CommandSourceStack> context) {
        final CommandSender sender = context.getSource().getSender();
        // Sets the flag and then starts or stops the quiz manager to match, so the flag and the
        // manager are changed together.
        final boolean status = BoolArgumentType.getBool(context, "status");
        try {
            // The flag is written first and the branch reads it back, so the action always matches
            // the requested status.
            plugin.botEnable = status;
            if (!plugin.botEnable) {
                plugin.getQuizManager().stop();
            } else {
                plugin.getQuizManager().start();
            }
            // String.valueOf turns the flag into "true" or "false" for the reply.
            sender.sendMessage(Component.text(Messages.tr(plugin, "quiz.enable_status", String.valueOf(plugin.botEnable))).color(NamedTextColor.YELLOW));
        } catch (NumberFormatException e) {
            sender.sendMessage(Component.text(Messages.tr(plugin, "admin.enable_fail")).color(NamedTextColor.RED));
        }
        return 0;
    }

    // 处理重置命令
    public int handleResetCommand(final CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Uses the same resolve-and-check pattern as handleQueryCommand, but with the reset usage
        // message.
        final PlayerSelectorArgumentResolver targetResolver = context.getArgument("target", PlayerSelectorArgumentResolver.class);
        final CommandSender sender = context.getSource().getSender();

        if (targetResolver.resolve(context.getSource()).isEmpty()) {
            sender.sendMessage(Component.text(Messages.tr(plugin, "admin.reset_usage")).color(NamedTextColor.RED));
            return 0;
        }
        // Only the first player matched by the selector is reset.
        final Player player = targetResolver.resolve(context.getSource()).getFirst();

        // Data is reset by UUID string, unlike the name-based lookup in handleQueryCommand; this
        // method sends no reply of its own after the call.
        plugin.getDbManager().resetPlayerData(player.getUniqueId().toString());
        return 0;
    }

    /**
     * Exports a table named by a free-text argument; the name is passed to the database manager as
     * typed.
     */
    public int handleDatabaseExportCommand(final CommandContext<CommandSourceStack> context) {
        final CommandSender sender = context.getSource().getSender();
        final String tableName = StringArgumentType.getString(context, "tableName");
        // The start notice is sent before the export call, so the sender sees it before any
        // result.
        sender.sendMessage(Component.text(Messages.tr(plugin, "db.export_start")).color(NamedTextColor.YELLOW));
        // The result arrives through a callback with a boolean, and the reply is sent from inside
        // it, whenever the database manager calls it.
        plugin.getDbManager().exportTableToCSV(tableName, success -> {
            if (success) {
                sender.sendMessage(Component.text(Messages.tr(plugin, "db.export_success", tableName)).color(NamedTextColor.GREEN));
            } else {
                sender.sendMessage(Component.text(Messages.tr(plugin, "db.export_fail", tableName)).color(NamedTextColor.RED));
            }
        });
        return 0;
    }

    /**
     * Mirror of the export handler: a start notice, then the import call, with the reply chosen
     * inside the callback.
     */
    public int handleDatabaseImportCommand(final CommandContext<CommandSourceStack> context) {
        final CommandSender sender = context.getSource().getSender();
        final String tableName = StringArgumentType.getString(context, "tableName");
        sender.sendMessage(Component.text(Messages.tr(plugin, "db.import_start")).color(NamedTextColor.YELLOW));
        // Success and failure each echo the table name, so several imports can be told apart in
        // chat.
        plugin.getDbManager().importTableFromCSV(tableName, success -> {
            if (success) {
                sender.sendMessage(Component.text(Messages.tr(plugin, "db.import_success", tableName)).color(NamedTextColor.GREEN));
            } else {
                sender.sendMessage(Component.text(Messages.tr(plugin, "db.import_fail", tableName)).color(NamedTextColor.RED));
            }
        });
        return 0;
    }

    // 辅助方法
    public String getSortTypeName(String sortBy) {
        // Turns a sort key into its header label. correctExtra shares the "correct" label, and
        // totalExtra or any unknown key falls to the "total" label.
        return switch (sortBy) {
            case "correct", "correctExtra" -> Messages.tr(plugin, "top.fields.correct");
            case "quick" -> Messages.tr(plugin, "top.fields.quick");
            case "rewards" -> Messages.tr(plugin, "top.fields.rewards");
            default -> Messages.tr(plugin, "top.fields.total");
        };
    }

    /**
     * Makes one footer link for the leaderboard. Clicking runs "/quiz top <sortType>", which comes
     * back into handleTopCommand as its type argument; the active key is gold and the others are
     * white.
     */
    public TextComponent createSortOption(String sortType, String displayName, boolean isActive) {
        return Component.text(displayName)
                .color(isActive ? NamedTextColor.GOLD : NamedTextColor.WHITE)
                .clickEvent(ClickEvent.runCommand("/quiz top " + sortType))
                .hoverEvent(HoverEvent.showText(Component.text(Messages.tr(plugin, "stats.sort_option", displayName))));
    }

    // 发送使用帮助
    public int sendUsage(final CommandContext<CommandSourceStack> context) {
        // The first six lines go to every sender; the admin lines below are added only when the
        // sender has the admin permission.
        final CommandSender sender = context.getSource().getSender();
        sender.sendMessage(Component.text(Messages.tr(plugin, "quiz.usage_title")).color(NamedTextColor.GOLD));
        sender.sendMessage(Component.text(Messages.tr(plugin, "quiz.usage.ans")).color(NamedTextColor.YELLOW));
        sender.sendMessage(Component.text(Messages.tr(plugin, "quiz.usage.me")).color(NamedTextColor.YELLOW));
        sender.sendMessage(Component.text(Messages.tr(plugin, "quiz.usage.query")).color(NamedTextColor.YELLOW));
        sender.sendMessage(Component.text(Messages.tr(plugin, "quiz.usage.top")).color(NamedTextColor.YELLOW));
        sender.sendMessage(Component.text(Messages.tr(plugin, "quiz.usage.dialog")).color(NamedTextColor.YELLOW));

        // Only the help text is filtered by this permission check; this method does not block any
        // of the commands it lists.
        if (sender.hasPermission("quizzerbot.admin")) {
            sender.sendMessage(Component.text(Messages.tr(plugin, "quiz.usage.add")).color(NamedTextColor.YELLOW));
            sender.sendMessage(Component.text(Messages.tr(plugin, "quiz.usage.delete")).color(NamedTextColor.YELLOW));
            sender.sendMessage(Component.text(Messages.tr(plugin, "quiz.usage.toggle")).color(NamedTextColor.YELLOW));
            sender.sendMessage(Component.text(Messages.tr(plugin, "quiz.usage.modify")).color(NamedTextColor.YELLOW));
            sender.sendMessage(Component.text(Messages.tr(plugin, "quiz.usage.list")).color(NamedTextColor.YELLOW));
            sender.sendMessage(Component.text(Messages.tr(plugin, "quiz.usage.startnow")).color(NamedTextColor.YELLOW));
            sender.sendMessage(Component.text(Messages.tr(plugin, "quiz.usage.stop")).color(NamedTextColor.YELLOW));
            sender.sendMessage(Component.text(Messages.tr(plugin, "quiz.usage.detail")).color(NamedTextColor.YELLOW));
            sender.sendMessage(Component.text(Messages.tr(plugin, "quiz.usage.reset")).color(NamedTextColor.YELLOW));
            sender.sendMessage(Component.text(Messages.tr(plugin, "quiz.usage.reload")).color(NamedTextColor.YELLOW));
        }
        return 0;
    }
}
