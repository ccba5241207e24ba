/*
 * Builds the whole /quiz command tree with Brigadier and hands it to Paper's command registrar
 * when the COMMANDS lifecycle event fires. Each subcommand checks its own permission node, offers
 * fixed tab suggestions and passes the parsed context to the plugin's sub-command handler, which
 * reads arguments by the names declared here. When a literal is typed without its required
 * arguments, a translated usage line is printed in red instead. The only logic kept inline is
 * those usage replies and the reload subcommand, which calls the config manager directly.
 */
package top.altenex.quizzerBot;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.command.brigadier.argument.ArgumentTypes;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.CommandSender;

import top.altenex.quizzerBot.i18n.Messages;

/**
 * Keeps no state besides the plugin reference; everything it does happens in register(), which the
 * constructor calls.
 */
public class CommandHandler {

    /**
     * The plugin getters are called inside each lambda when a command runs, not while the tree is
     * built. So the sub-command handler, config manager and translations only have to exist by the
     * time someone executes /quiz, not when this object is constructed.
     */
    private final QuizzerBot plugin;

    /**
     * Constructing the object is enough to install the command, because the constructor ends by
     * calling register().
     */
    public CommandHandler(QuizzerBot plugin) {
        this.plugin = plugin;
        // register() is public and is not guarded against repeats, so calling it again on this
        // instance builds a second tree and adds a second lifecycle handler.
        register();
    }

    /**
     * Creates one literal node "quiz" and chains every subcommand under it with then(). The root's
     * own executes at the end of the chain makes a bare /quiz act like /quiz help, and because the
     * root has no requires, any sender can run those two. The names passed to Commands.argument
     * are the keys the handler methods use with getArgument, so renaming one here without changing
     * its handler breaks that lookup.
     */
    public void register() {
        // 构建主命令 /quiz
        var quizCommand = Commands.literal("quiz")

                // /quiz help
                .then(Commands.literal("help")
                        .executes(context -> plugin.getSubCommandHandler().sendUsage(context)))

                // 1. 玩家功能
                // /quiz ans <A|B|C|D> - 带选项补全
                .then(Commands.literal("ans")
                        .requires(sender -> sender.getSender().hasPermission("quizzerbot.ans"))
                        .then(Commands.argument("answer", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // These hints only drive tab completion.
                                    // StringArgumentType.word() still parses any single unquoted
                                    // word, so an input like "E" or a lowercase "a" reaches
                                    // handleAnswerCommand, and that handler has to check the
                                    // choice itself.
                                    builder.suggest("A");
                                    builder.suggest("B");
                                    builder.suggest("C");
                                    builder.suggest("D");
                                    // buildFuture returns an already completed future, because the
                                    // four letters are fixed and need no lookup.
                                    return builder.buildFuture();
                                })
                                .executes(context -> plugin.getSubCommandHandler().handleAnswerCommand(context))))

                // /quiz top [type] - 带类型补全
                .then(Commands.literal("top")
                        .requires(sender -> sender.getSender().hasPermission("quizzerbot.top"))
                        .executes(context -> plugin.getSubCommandHandler().handleTopCommand(context))
                        .then(Commands.argument("type", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Both the "top" literal and its "type" argument execute
                                    // handleTopCommand, so /quiz top and /quiz top quick end up in
                                    // the same method. The handler therefore cannot assume "type"
                                    // was parsed, because Brigadier's getArgument throws
                                    // IllegalArgumentException for a name that is absent from the
                                    // context. The type is word(), so any other single word also
                                    // reaches it.
                                    builder.suggest("total");
                                    builder.suggest("correct");
                                    builder.suggest("quick");
                                    builder.suggest("rewards");
                                    return builder.buildFuture();
                                })
                                .executes(context -> plugin.getSubCommandHandler().handleTopCommand(context))))

                // /quiz query <player>
                .then(Commands.literal("query")
                        .requires(sender -> sender.getSender().hasPermission("quizzerbot.query"))
                        .then(Commands.argument("target", ArgumentTypes.player())
                                .executes(context -> plugin.getSubCommandHandler().handleQueryCommand(context))))

                // /quiz me
                .then(Commands.literal("me")
                        .requires(sender -> sender.getSender().hasPermission("quizzerbot.me"))
                        .executes(context -> plugin.getSubCommandHandler().handleMeCommand(context)))

                // /quiz gui
                .then(Commands.literal("gui")
                        .requires(sender -> sender.getSender().hasPermission("quizzerbot.gui"))
                        .executes(context -> plugin.getSubCommandHandler().handleDialogCommand(context)))

                // /quiz on
                .then(Commands.literal("on")
                        .requires(sender -> sender.getSender().hasPermission("quizzerbot.on"))
                        .executes(context -> plugin.getSubCommandHandler().handleQuizOn(context)))

                // /quiz off
                .then(Commands.literal("off")
                        .requires(sender -> sender.getSender().hasPermission("quizzerbot.off"))
                        .executes(context -> plugin.getSubCommandHandler().handleQuizOff(context)))

                // 2. 管理员 - 常规题库
                // /quiz add <题目> <A> <B> <C> <D> <答案> - 带答案补全
                .then(Commands.literal("add")
                        .requires(sender -> sender.getSender().hasPermission("quizzerbot.admin.add"))
                        .executes(context -> {
                            // Runs for /quiz add with nothing after it. The sender may be a player
                            // or the console, and both can receive the Component message.
                            CommandSender sender = context.getSource().getSender();
                            // The text comes from Messages.tr for the "usage.add_cmd" key and is
                            // looked up each time this runs, then colored red to mark it as a
                            // usage hint.
                            sender.sendMessage(Component.text(
                                    Messages.tr(plugin, "usage.add_cmd")
                            ).color(NamedTextColor.RED));
                            // Brigadier reports the int returned by a command as its result. Each
                            // inline usage branch in this tree returns 0, while the handler
                            // branches pass on whatever their handler returns.
                            return 0;
                        })
                        .then(Commands.argument("quiz", StringArgumentType.string())
                                .then(Commands.argument("optionA", StringArgumentType.string())
                                        .then(Commands.argument("optionB", StringArgumentType.string())
                                                .then(Commands.argument("optionC", StringArgumentType.string())
                                                        .then(Commands.argument("optionD", StringArgumentType.string())
                                                                .then(Commands.argument("answer", StringArgumentType.word())
                                                                        .suggests((ctx, builder) -> {
                                                                            // The question and the four options are
                                                                            // StringArgumentType.string(), which reads either
                                                                            // one word or a double-quoted phrase, so text
                                                                            // containing spaces must be quoted. For example,
                                                                            // /quiz add "What is 2+3?" 4 5 6 7 B parses as
                                                                            // quiz="What is 2+3?", optionA="4" through
                                                                            // optionD="7" and answer="B". The answer is word(),
                                                                            // a single unquoted word.
                                                                            builder.suggest("A");
                                                                            builder.suggest("B");
                                                                            builder.suggest("C");
                                                                            builder.suggest("D");
                                                                            // This is the same fixed A to D hint set used by
                                                                            // /quiz ans. Only the completion list is limited;
                                                                            // parsing is not.
                                                                            return builder.buildFuture();
                                                                        })
                                                                        .executes(context -> plugin.getSubCommandHandler().handleAddCommand(context)))))))))

                // /quiz delete <id>
                .then(Commands.literal("delete")
                        .requires(sender -> sender.getSender().hasPermission("quizzerbot.admin.delete"))
                        .executes(context -> {
                            // Runs for /quiz delete without an id. IntegerArgumentType.integer()
                            // has no bounds, so 0 or a negative id still parses and reaches
                            // handleDeleteCommand. A non-numeric id is rejected by Brigadier
                            // before any code here runs.
                            CommandSender sender = context.getSource().getSender();
                            sender.sendMessage(Component.text(
                                    Messages.tr(plugin, "usage.delete_cmd")
                            ).color(NamedTextColor.RED));
                            // Returns 0 like the other usage branches.
                            return 0;
                        })
                        .then(Commands.argument("id", IntegerArgumentType.integer())
                                .executes(context -> plugin.getSubCommandHandler().handleDeleteCommand(context))))

                // /quiz toggle <id> <true|false> - 带状态补全
                .then(Commands.literal("toggle")
                        .requires(sender -> sender.getSender().hasPermission("quizzerbot.admin.toggle"))
                        .executes(context -> {
                            // Runs for /quiz toggle when no id is given. The full form needs both
                            // an integer id and a boolean status.
                            CommandSender sender = context.getSource().getSender();
                            sender.sendMessage(Component.text(
                                    Messages.tr(plugin, "usage.toggle_cmd")
                            ).color(NamedTextColor.RED));
                            return 0;
                        })
                        .then(Commands.argument("id", IntegerArgumentType.integer())
                                .then(Commands.argument("status", BoolArgumentType.bool())
                                        .suggests((ctx, builder) -> {
                                            // BoolArgumentType.bool() accepts only "true" or
                                            // "false", so unlike the word arguments these two
                                            // hints are exactly the set of accepted values.
                                            // Anything else fails parsing before
                                            // handleToggleCommand is called.
                                            builder.suggest("false");
                                            builder.suggest("true");
                                            return builder.buildFuture();
                                        })
                                        .executes(context -> plugin.getSubCommandHandler().handleToggleCommand(context)))))

                // /quiz modify <ID> <类型> <值> - 带类型补全
                .then(Commands.literal("modify")
                        .requires(sender -> sender.getSender().hasPermission("quizzerbot.admin.modify"))
                        .executes(context -> {
                            // Runs for /quiz modify with no id. The full form is id, field name
                            // and value.
                            CommandSender sender = context.getSource().getSender();
                            sender.sendMessage(Component.text(
                                    Messages.tr(plugin, "usage.modify_cmd")
                            ).color(NamedTextColor.RED));
                            return 0;
                        })
                        .then(Commands.argument("id", IntegerArgumentType.integer())
                                .then(Commands.argument("field", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            // The field is a word() argument, so these eight names
                                            // are hints only. An unlisted field still reaches
                                            // handleModifyCommand, which decides how to apply the
                                            // value. The value is string(), so text with spaces
                                            // must be quoted, for example /quiz modify 3 quiz "New
                                            // question text".
                                            builder.suggest("quiz");
                                            builder.suggest("optA");
                                            builder.suggest("optB");
                                            builder.suggest("optC");
                                            builder.suggest("optD");
                                            builder.suggest("answer");
                                            builder.suggest("enable");
                                            builder.suggest("showCount");
                                            return builder.buildFuture();
                                        })
                                        .then(Commands.argument("value", StringArgumentType.string())
                                                .executes(context -> plugin.getSubCommandHandler().handleModifyCommand(context))))))

                // /quiz list
                .then(Commands.literal("list")
                        .requires(sender -> sender.getSender().hasPermission("quizzerbot.admin.list"))
                        .executes(context -> plugin.getSubCommandHandler().handleListCommand(context))
                        .then(Commands.argument("page", IntegerArgumentType.integer())
                                .executes(context -> plugin.getSubCommandHandler().handleListCommand(context))
                                .then(Commands.argument("sortBy", BoolArgumentType.bool())
                                        .suggests((ctx, builder) -> {
                                            // The "list" literal, its "page" argument and its
                                            // "sortBy" argument all execute handleListCommand.
                                            // That covers /quiz list, /quiz list 2 and /quiz list
                                            // 2 true, so the handler must cope when either
                                            // argument is missing. sortBy can only follow a page.
                                            // The page is an unbounded integer(), so 0 or a
                                            // negative page also parses.
                                            builder.suggest("true");
                                            builder.suggest("false");
                                            return builder.buildFuture();
                                        })
                                        .executes(context -> plugin.getSubCommandHandler().handleListCommand(context)))))

                // /quiz detail <ID>
                .then(Commands.literal("detail")
                        .requires(sender -> sender.getSender().hasPermission("quizzerbot.admin.detail"))
                        .executes(context -> {
                            // Runs for /quiz detail when no id is given. Its id is an unbounded
                            // integer, like the id of delete.
                            CommandSender sender = context.getSource().getSender();
                            sender.sendMessage(Component.text(
                                    Messages.tr(plugin, "usage.detail_cmd")
                            ).color(NamedTextColor.RED));
                            return 0;
                        })
                        .then(Commands.argument("id", IntegerArgumentType.integer())
                                .executes(context -> plugin.getSubCommandHandler().handleDetailCommand(context))))

                // 3. 管理员 - 额外题库
                .then(Commands.literal("extra")
                        .requires(sender -> sender.getSender().hasPermission("quizzerbot.admin.extra"))

                        // /quiz extra add normal
                        .then(Commands.literal("add")
                                .executes(context -> {
                                    // The permission check sits only on the "extra" literal, so
                                    // quizzerbot.admin.extra alone controls every extra subcommand
                                    // below, and none of them adds its own requires. This usage
                                    // reply covers /quiz extra add. The working form needs the
                                    // literal word "normal" before the question.
                                    CommandSender sender = context.getSource().getSender();
                                    sender.sendMessage(Component.text(
                                            Messages.tr(plugin, "usage.extra_add_cmd")
                                    ).color(NamedTextColor.RED));
                                    return 0;
                                })
                                .then(Commands.literal("normal")
                                        .then(Commands.argument("quiz", StringArgumentType.string())
                                                .then(Commands.argument("optionA", StringArgumentType.string())
                                                        .then(Commands.argument("optionB", StringArgumentType.string())
                                                                .then(Commands.argument("optionC", StringArgumentType.string())
                                                                        .then(Commands.argument("optionD", StringArgumentType.string())
                                                                                .then(Commands.argument("answer", StringArgumentType.word())
                                                                                        .suggests((ctx, builder) -> {
                                                                                            // The argument layout is the same as /quiz add, but
                                                                                            // placed under "extra add normal" and sent to
                                                                                            // handleAddExtraNormalCommand. The question and
                                                                                            // options again need quotes when they contain
                                                                                            // spaces.
                                                                                            builder.suggest("A");
                                                                                            builder.suggest("B");
                                                                                            builder.suggest("C");
                                                                                            builder.suggest("D");
                                                                                            // The suggestions finish immediately. Answers
                                                                                            // outside A to D still parse, because the argument
                                                                                            // is word().
                                                                                            return builder.buildFuture();
                                                                                        })
                                                                                        .executes(context -> plugin.getSubCommandHandler().handleAddExtraNormalCommand(context))))))))
                        ))

                        // /quiz extra delete <id>
                        .then(Commands.literal("delete")
                                .executes(context -> {
                                    // Runs for /quiz extra delete without an id. The id is
                                    // unbounded, so the handler sees any int the sender types.
                                    CommandSender sender = context.getSource().getSender();
                                    sender.sendMessage(Component.text(
                                            Messages.tr(plugin, "usage.extra_delete_cmd")
                                    ).color(NamedTextColor.RED));
                                    return 0;
                                })
                                .then(Commands.argument("id", IntegerArgumentType.integer())
                                        .executes(context -> plugin.getSubCommandHandler().handleDeleteExtraCommand(context))))

                        // /quiz extra toggle <id> <true|false>
                        .then(Commands.literal("toggle")
                                .executes(context -> {
                                    // Runs for /quiz extra toggle without an id. The status after
                                    // the id accepts only true or false.
                                    CommandSender sender = context.getSource().getSender();
                                    sender.sendMessage(Component.text(
                                            Messages.tr(plugin, "usage.extra_toggle_cmd")
                                    ).color(NamedTextColor.RED));
                                    return 0;
                                })
                                .then(Commands.argument("id", IntegerArgumentType.integer())
                                        .then(Commands.argument("status", BoolArgumentType.bool())
                                                .suggests((ctx, builder) -> {
                                                    // This is the complete set of values bool() accepts,
                                                    // not just a hint list.
                                                    builder.suggest("false");
                                                    builder.suggest("true");
                                                    return builder.buildFuture();
                                                })
                                                .executes(context -> plugin.getSubCommandHandler().handleToggleExtraCommand(context)))))

                        // /quiz extra modify <ID> <类型> <值>
                        .then(Commands.literal("modify")
                                .executes(context -> {
                                    // Runs for /quiz extra modify without an id. The full form is
                                    // id, field and a value that may be quoted.
                                    CommandSender sender = context.getSource().getSender();
                                    sender.sendMessage(Component.text(
                                            Messages.tr(plugin, "usage.extra_modify_cmd")
                                    ).color(NamedTextColor.RED));
                                    return 0;
                                })
                                .then(Commands.argument("id", IntegerArgumentType.integer())
                                        .then(Commands.argument("field", StringArgumentType.word())
                                                .suggests((ctx, builder) -> {
                                                    // This list has one more hint than the regular
                                                    // modify command, "type". As there, any word passes
                                                    // parsing and handleModifyExtraCommand decides which
                                                    // fields it accepts.
                                                    builder.suggest("quiz");
                                                    builder.suggest("type");
                                                    builder.suggest("optA");
                                                    builder.suggest("optB");
                                                    builder.suggest("optC");
                                                    builder.suggest("optD");
                                                    builder.suggest("answer");
                                                    builder.suggest("enable");
                                                    builder.suggest("showCount");
                                                    // The suggestions are returned in the order they
                                                    // were added to the builder.
                                                    return builder.buildFuture();
                                                })
                                                .then(Commands.argument("value", StringArgumentType.string())
                                                        .executes(context -> plugin.getSubCommandHandler().handleModifyExtraCommand(context))))))

                        // /quiz extra list
                        .then(Commands.literal("list")
                                .executes(context -> plugin.getSubCommandHandler().handleListExtraCommand(context))
                                .then(Commands.argument("page", IntegerArgumentType.integer())
                                        .executes(context -> plugin.getSubCommandHandler().handleListExtraCommand(context))
                                        .then(Commands.argument("sortBy", BoolArgumentType.bool())
                                                .suggests((ctx, builder) -> {
                                                    // This mirrors /quiz list, with three entry points
                                                    // into handleListExtraCommand: no arguments, a page,
                                                    // or a page followed by sortBy.
                                                    builder.suggest("true");
                                                    builder.suggest("false");
                                                    return builder.buildFuture();
                                                })
                                                .executes(context -> plugin.getSubCommandHandler().handleListExtraCommand(context)))))

                        // /quiz extra detail <ID>
                        .then(Commands.literal("detail")
                                .executes(context -> {
                                    // Runs for /quiz extra detail without an id.
                                    CommandSender sender = context.getSource().getSender();
                                    sender.sendMessage(Component.text(
                                            Messages.tr(plugin, "usage.extra_detail_cmd")
                                    ).color(NamedTextColor.RED));
                                    return 0;
                                })
                                .then(Commands.argument("id", IntegerArgumentType.integer())
                                        .executes(context -> plugin.getSubCommandHandler().handleDetailExtraCommand(context)))))

                // 4. 管理员 - 系统
                // /quiz startnow
                .then(Commands.literal("startnow")
                        .requires(sender -> sender.getSender().hasPermission("quizzerbot.admin.startnow"))
                        .executes(context -> plugin.getSubCommandHandler().handleStartNowCommand(context)))

                // /quiz stop
                .then(Commands.literal("stop")
                        .requires(sender -> sender.getSender().hasPermission("quizzerbot.admin.stop"))
                        .executes(context -> plugin.getSubCommandHandler().handleStopCommand(context)))

                // /quiz enable <true|false> - 带状态补全
                .then(Commands.literal("enable")
                        .requires(sender -> sender.getSender().hasPermission("quizzerbot.admin.enable"))
                        .executes(context -> {
                            // Runs for /quiz enable with no status. The status below takes only
                            // true or false and goes to handleEnableCommand.
                            CommandSender sender = context.getSource().getSender();
                            sender.sendMessage(Component.text(
                                    Messages.tr(plugin, "usage.enable_cmd")
                            ).color(NamedTextColor.RED));
                            return 0;
                        })
                        .then(Commands.argument("status", BoolArgumentType.bool())
                                .suggests((ctx, builder) -> {
                                    // These two hints match every value bool() will parse.
                                    builder.suggest("true");
                                    builder.suggest("false");
                                    return builder.buildFuture();
                                })
                                .executes(context -> plugin.getSubCommandHandler().handleEnableCommand(context))))

                // /quiz reset <player>
                .then(Commands.literal("reset")
                        .requires(sender -> sender.getSender().hasPermission("quizzerbot.admin.reset"))
                        .executes(context -> {
                            // Runs for /quiz reset without a target. The target uses Paper's
                            // ArgumentTypes.player(), which takes a player name or a selector
                            // limited to one player. handleResetCommand receives the unresolved
                            // selector and resolves it itself.
                            CommandSender sender = context.getSource().getSender();
                            sender.sendMessage(Component.text(
                                    Messages.tr(plugin, "usage.reset_cmd")
                            ).color(NamedTextColor.RED));
                            return 0;
                        })
                        .then(Commands.argument("target", ArgumentTypes.player())
                                .executes(context -> plugin.getSubCommandHandler().handleResetCommand(context))))

                // /quiz reload
                .then(Commands.literal("reload")
                        .requires(sender -> sender.getSender().hasPermission("quizzerbot.admin.reload"))
                        .executes(context -> {
                            // Reload is handled inline instead of through the sub-command handler,
                            // so it only needs getConfigManager().
                            CommandSender sender = context.getSource().getSender();
                            // The green message is sent only after reloadConfig returns. If the
                            // reload throws, the exception leaves this lambda before the message
                            // is sent.
                            plugin.getConfigManager().reloadConfig();
                            sender.sendMessage(Component.text(
                                    Messages.tr(plugin, "admin.reload_success")
                            ).color(NamedTextColor.GREEN));
                            // Returns 0, the same result value the usage replies use.
                            return 0;
                        }))

                // 5. 管理员 - 数据库
                // /quiz database
                .then(Commands.literal("database")
                        .requires(sender -> sender.getSender().hasPermission("quizzerbot.admin.database"))
                        .executes(context -> {
                            // A bare /quiz database only prints usage. export and import are
                            // separate literals below, and each has its own usage reply when the
                            // table name is missing.
                            CommandSender sender = context.getSource().getSender();
                            sender.sendMessage(Component.text(
                                    Messages.tr(plugin, "usage.database_cmd")
                            ).color(NamedTextColor.RED));
                            return 0;
                        })

                        // /quiz database export <表名> - 带表名补全
                        .then(Commands.literal("export")
                                .executes(context -> {
                                    // Runs for /quiz database export with no table name.
                                    CommandSender sender = context.getSource().getSender();
                                    sender.sendMessage(Component.text(
                                            Messages.tr(plugin, "usage.database_export_cmd")
                                    ).color(NamedTextColor.RED));
                                    return 0;
                                })
                                .then(Commands.argument("tableName", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            // The four table names are suggestions only. tableName
                                            // is word(), so any single unquoted word reaches
                                            // handleDatabaseExportCommand, which has to decide
                                            // whether it names a table. A name with spaces cannot
                                            // be entered.
                                            builder.suggest("QuizzerBook");
                                            builder.suggest("extraQuizBook");
                                            builder.suggest("PlayerStats");
                                            builder.suggest("PlayerExtraStats");
                                            return builder.buildFuture();
                                        })
                                        .executes(context -> plugin.getSubCommandHandler().handleDatabaseExportCommand(context))))

                        // /quiz database import <表名> - 带表名补全
                        .then(Commands.literal("import")
                                .executes(context -> {
                                    // Runs for /quiz database import with no table name.
                                    CommandSender sender = context.getSource().getSender();
                                    sender.sendMessage(Component.text(
                                            Messages.tr(plugin, "usage.database_import_cmd")
                                    ).color(NamedTextColor.RED));
                                    return 0;
                                })
                                .then(Commands.argument("tableName", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            // These are the same four hints as for export. Their
                                            // case matters only to the handler that compares them.
                                            builder.suggest("QuizzerBook");
                                            builder.suggest("extraQuizBook");
                                            builder.suggest("PlayerStats");
                                            builder.suggest("PlayerExtraStats");
                                            return builder.buildFuture();
                                        })
                                        .executes(context -> plugin.getSubCommandHandler().handleDatabaseImportCommand(context)))))

                // 默认帮助命令
                .executes(context -> plugin.getSubCommandHandler().sendUsage(context))
                .build();

        // 注册命令
        plugin.getLifecycleManager().registerEventHandler(
                LifecycleEvents.COMMANDS,
                event -> {
                    // build() has already produced the node before this lambda exists, so every
                    // time the COMMANDS event fires, the same node instance is registered. The
                    // registrar is taken from the event instead of being stored.
                    var commands = event.registrar();
                    // Registers "quiz" as a top-level command under the given node. Each
                    // subcommand's requires then hides that branch from senders who lack the
                    // permission.
                    commands.register(quizCommand);
                }
        );
    }
}
