/*
 * Bootstraps the plugin. onEnable builds each manager with a reference to this plugin, so they
 * reach one another through the getters, then loads config, language and quizzes and registers the
 * quiz listener. onDisable stops the scheduler threads, resets the quiz manager and closes the
 * database connection.
 */
package top.altenex.quizzerBot;

import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

import top.altenex.quizzerBot.i18n.LanguageManager;

public final class QuizzerBot extends JavaPlugin {

	public static final String PLUGIN_ID="QuizzerBot";
	public static final Logger log=Logger.getLogger(PLUGIN_ID);
	public static final String VERSION="1.4.0";
	public Boolean botEnable=true;

	private QuizManager quizManager;
	private DatabaseManager dbManager;
	private ConfigManager configManager;
	private SchedulerManager schedulerManager;
	private SubCommandHandler subCommandHandler;
	private LanguageManager languageManager;

	@Override
	public void onEnable() {
		log.info("QuizzerBot version "+VERSION+" is enabled!");
		configManager=new ConfigManager(this);
		dbManager=new DatabaseManager(this);
		quizManager=new QuizManager(this);
		schedulerManager=new SchedulerManager(this);
		// The constructors run before loadConfig below, so during construction this class has not
		// yet loaded the config.
		subCommandHandler=new SubCommandHandler(this);

		languageManager=new LanguageManager(this);
		// 注册主命令
		new CommandHandler(this);
        // 先加载配置，再初始化并加载语言（保持顺序：config -> lang -> quizzes -> listener）
		configManager.loadConfig();
		languageManager.ensureDefaultFiles();
		// The language code is read from the config, so loadConfig has to finish before this call.
		languageManager.load(configManager.getLanguage());
		quizManager.start();
		getServer().getPluginManager().registerEvents(new QuizListener(this),this);
	}

	@Override
	public void onDisable() {
		log.info("QuizzerBot is disabled!");
		// schedulerManager is still null if onEnable threw before creating it.
		if(schedulerManager!=null){
			schedulerManager.shutdown();
		}
		quizManager.reset();
		dbManager.closeConnection();
	}


	public QuizManager getQuizManager(){
		return quizManager;
	}

	public DatabaseManager getDbManager(){
		return dbManager;
	}

	public ConfigManager getConfigManager(){
		return configManager;
	}

	public SchedulerManager getSchedulerManager(){
		return schedulerManager;
	}

	public SubCommandHandler getSubCommandHandler(){
		return subCommandHandler;
	}

	public LanguageManager getLanguageManager(){
		return languageManager;
	}


}
