/*
 * Handles /torvevik, the help and administrative command, and its tab completion. onCommand
 * lower-cases the first argument. It runs help or reload inline, or passes the arguments to a
 * handler that checks permission, sender type, argument count and amount before acting. Give and
 * take call addPlayerHearts and removePlayerHearts on a single target and rely on their boolean
 * result for the limits. Item builds a heart item through HeartManager and places it in the
 * sender's inventory. Shop only checks access and replies with a message.
 */
package com.torvevik.plugin.commands;

import com.torvevik.plugin.TorveVik;
import com.torvevik.plugin.utils.MessageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Handles /torvevik. Its give and take change one player's hearts directly, without a second
 * player, and require torvevik.admin.
 */
public class TorveVikCommand implements CommandExecutor, TabCompleter {
    
    /**
     * Source of the config, message and heart managers for every handler.
     */
    private final TorveVik plugin;
    
    public TorveVikCommand(TorveVik plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments the help list is shown, the same as /torvevik help.
        if (args.length == 0) {
            showHelp(sender);
            return true;
        }
        
        String subCommand = args[0].toLowerCase();
        
        switch (subCommand) {
            case "help":
                showHelp(sender);
                break;
            case "reload":
                // The permission check sits inside the switch; returning true here ends the
                // command just as the break does.
                if (!sender.hasPermission("torvevik.admin")) {
                    sender.sendMessage(MessageUtils.colorize("&cYou don't have permission to use this command."));
                    return true;
                }
                // Reloads values into the existing ConfigManager. The storage choice that
                // setupStorage made during onEnable is not made again, so a changed MySQL setting
                // does not switch storage through this command.
                plugin.getConfigManager().loadConfig();
                sender.sendMessage(MessageUtils.colorize("&aTorveVik configuration reloaded!"));
                break;
            case "give":
                handleGiveCommand(sender, args);
                break;
            case "take":
                handleTakeCommand(sender, args);
                break;
            case "check":
                handleCheckCommand(sender, args);
                break;
            case "shop":
                handleShopCommand(sender, args);
                break;
            case "item":
                handleItemCommand(sender, args);
                break;
            default:
                sender.sendMessage(MessageUtils.colorize("&cUnknown command. Use &6/torvevik help &cfor help."));
                break;
        }
        
        return true;
    }
    
    /**
     * Only torvevik.admin filters the lines. Check and shop are listed for everyone, although
     * naming another player in check needs torvevik.check.others and the shop needs torvevik.shop.
     */
    private void showHelp(CommandSender sender) {
        sender.sendMessage(MessageUtils.colorize("&6====== TorveVik Commands ======"));
        sender.sendMessage(MessageUtils.colorize("&e/torvevik help &7- Show this help menu"));
        if (sender.hasPermission("torvevik.admin")) {
            sender.sendMessage(MessageUtils.colorize("&e/torvevik reload &7- Reload the configuration"));
            sender.sendMessage(MessageUtils.colorize("&e/torvevik give <player> <amount> &7- Give hearts to a player"));
            sender.sendMessage(MessageUtils.colorize("&e/torvevik take <player> <amount> &7- Take hearts from a player"));
            sender.sendMessage(MessageUtils.colorize("&e/torvevik item <amount> &7- Give yourself heart items"));
        }
        sender.sendMessage(MessageUtils.colorize("&e/torvevik check [player] &7- Check hearts"));
        sender.sendMessage(MessageUtils.colorize("&e/torvevik shop &7- Open the heart shop"));
        sender.sendMessage(MessageUtils.colorize("&e/hearts &7- Alternative commands for hearts"));
    }
    
    private void handleGiveCommand(CommandSender sender, String[] args) {
        // Needs torvevik.admin but not a player sender, so the console can grant hearts; the
        // hearts are not taken from anyone's count.
        if (!sender.hasPermission("torvevik.admin")) {
            sender.sendMessage(MessageUtils.colorize("&cYou don't have permission to use this command."));
            return;
        }
        
        if (args.length < 3) {
            sender.sendMessage(MessageUtils.colorize("&cUsage: /torvevik give <player> <amount>"));
            return;
        }
        
        Player targetPlayer = Bukkit.getPlayer(args[1]);
        if (targetPlayer == null) {
            sender.sendMessage(MessageUtils.colorize("&cPlayer not found."));
            return;
        }
        
        int amount;
        try {
            amount = Integer.parseInt(args[2]);
            if (amount <= 0) {
                sender.sendMessage(MessageUtils.colorize("&cAmount must be greater than 0."));
                return;
            }
        } catch (NumberFormatException e) {
            sender.sendMessage(MessageUtils.colorize("&cInvalid amount. Use a number."));
            return;
        }
        
        // Unlike /hearts give, no canAddHearts check runs first. A false result from
        // addPlayerHearts is the only sign of a limit, and it is reported as maximum hearts.
        if (plugin.getHeartManager().addPlayerHearts(targetPlayer, amount)) {
            sender.sendMessage(MessageUtils.colorize("&aGave " + amount + " heart(s) to " + targetPlayer.getName() + "."));
            // The target sees sender.getName(), which for a console sender is the console's name.
            plugin.getMessageUtils().sendMessage(targetPlayer, "receive-heart", "amount", String.valueOf(amount), "player", sender.getName());
        } else {
            sender.sendMessage(MessageUtils.colorize("&cCould not give hearts. Player may be at maximum hearts."));
        }
    }
    
    /**
     * Same checks, call and messages as /hearts take, but with the /torvevik usage text.
     */
    private void handleTakeCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("torvevik.admin")) {
            sender.sendMessage(MessageUtils.colorize("&cYou don't have permission to use this command."));
            return;
        }
        
        if (args.length < 3) {
            sender.sendMessage(MessageUtils.colorize("&cUsage: /torvevik take <player> <amount>"));
            return;
        }
        
        Player targetPlayer = Bukkit.getPlayer(args[1]);
        if (targetPlayer == null) {
            sender.sendMessage(MessageUtils.colorize("&cPlayer not found."));
            return;
        }
        
        int amount;
        try {
            // Text such as 0, -1, abc, or a value beyond int range is refused before
            // removePlayerHearts is called.
            amount = Integer.parseInt(args[2]);
            if (amount <= 0) {
                sender.sendMessage(MessageUtils.colorize("&cAmount must be greater than 0."));
                return;
            }
        } catch (NumberFormatException e) {
            sender.sendMessage(MessageUtils.colorize("&cInvalid amount. Use a number."));
            return;
        }
        
        if (plugin.getHeartManager().removePlayerHearts(targetPlayer, amount)) {
            sender.sendMessage(MessageUtils.colorize("&aTook " + amount + " heart(s) from " + targetPlayer.getName() + "."));
            plugin.getMessageUtils().sendMessage(targetPlayer, "lost-heart-admin", "amount", String.valueOf(amount), "player", sender.getName());
        } else {
            sender.sendMessage(MessageUtils.colorize("&cCould not take hearts. Player may be at minimum hearts."));
        }
    }
    
    /**
     * Same rules as /hearts check. A name needs torvevik.check.others, and without a name the
     * sender must be a player.
     */
    private void handleCheckCommand(CommandSender sender, String[] args) {
        if (args.length > 1) {
            if (!sender.hasPermission("torvevik.check.others")) {
                sender.sendMessage(MessageUtils.colorize("&cYou don't have permission to check other players' hearts."));
                return;
            }
            
            Player targetPlayer = Bukkit.getPlayer(args[1]);
            if (targetPlayer == null) {
                sender.sendMessage(MessageUtils.colorize("&cPlayer not found."));
                return;
            }
            
            int hearts = plugin.getHeartManager().getPlayerHearts(targetPlayer);
            plugin.getMessageUtils().sendMessage(sender, "check-other", 
                    "player", targetPlayer.getName(), 
                    "hearts", String.valueOf(hearts));
        } else if (sender instanceof Player) {
            Player player = (Player) sender;
            int hearts = plugin.getHeartManager().getPlayerHearts(player);
            plugin.getMessageUtils().sendMessage(player, "check-self", "hearts", String.valueOf(hearts));
        } else {
            sender.sendMessage(MessageUtils.colorize("&cUsage: /torvevik check <player>"));
        }
    }
    
    /**
     * Checks run in this order: player sender, torvevik.shop, then the shop switch from config. A
     * sender who passes all three gets only a message.
     */
    private void handleShopCommand(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(MessageUtils.colorize("&cOnly players can use the shop."));
            return;
        }
        
        if (!sender.hasPermission("torvevik.shop")) {
            sender.sendMessage(MessageUtils.colorize("&cYou don't have permission to use the shop."));
            return;
        }
        
        if (!plugin.getConfigManager().isShopEnabled()) {
            sender.sendMessage(MessageUtils.colorize("&cThe heart shop is currently disabled."));
            return;
        }
        
        sender.sendMessage(MessageUtils.colorize("&aShop coming soon! For now, use /torvevik buy to purchase hearts."));
    }
    
    private void handleItemCommand(CommandSender sender, String[] args) {
        // Permission is tested before sender type, so a console sender that has torvevik.admin
        // gets the players-only message instead of the permission one.
        if (!sender.hasPermission("torvevik.admin")) {
            sender.sendMessage(MessageUtils.colorize("&cYou don't have permission to use this command."));
            return;
        }
        
        if (!(sender instanceof Player)) {
            sender.sendMessage(MessageUtils.colorize("&cOnly players can receive items."));
            return;
        }
        
        if (args.length < 2) {
            sender.sendMessage(MessageUtils.colorize("&cUsage: /torvevik item <amount>"));
            return;
        }
        
        int amount;
        try {
            amount = Integer.parseInt(args[1]);
            if (amount <= 0) {
                sender.sendMessage(MessageUtils.colorize("&cAmount must be greater than 0."));
                return;
            }
        } catch (NumberFormatException e) {
            sender.sendMessage(MessageUtils.colorize("&cInvalid amount. Use a number."));
            return;
        }
        
        Player player = (Player) sender;
        // The whole amount goes into a single item from createHeartItem. What a full inventory
        // cannot hold is dropped at the player's feet.
        ItemStack heartItem = plugin.getHeartManager().createHeartItem(amount);
        // addItem returns a map from argument index to whatever did not fit. The map is empty when
        // everything fits, and then nothing is dropped.
        player.getInventory().addItem(heartItem).values()
                .forEach(rest -> player.getWorld().dropItemNaturally(player.getLocation(), rest));
        
        // The reply always states the full amount, including any part that was dropped on the
        // ground.
        sender.sendMessage(MessageUtils.colorize("&aYou received " + amount + " heart container(s)."));
    }
    
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Admin-only sub-commands are added only for senders with torvevik.admin.
        if (args.length == 1) {
            List<String> subCommands = new ArrayList<>(Arrays.asList("help", "check", "shop"));
            
            if (sender.hasPermission("torvevik.admin")) {
                subCommands.addAll(Arrays.asList("reload", "give", "take", "item"));
            }
            
            // Example: an admin typing r gets reload, while a sender without torvevik.admin typing
            // r gets no suggestions.
            String arg = args[0].toLowerCase();
            return subCommands.stream()
                    .filter(cmd -> cmd.startsWith(arg))
                    .collect(Collectors.toList());
        }
        
        if (args.length == 2) {
            String subCommand = args[0].toLowerCase();
            // Unlike /hearts, torvevik.give alone does not enable name suggestions here.
            if ((subCommand.equals("give") || subCommand.equals("take") || subCommand.equals("check")) &&
                    (sender.hasPermission("torvevik.admin") || sender.hasPermission("torvevik.check.others"))) {
                // Names are matched by case-insensitive prefix against online players only.
                String arg = args[1].toLowerCase();
                return Bukkit.getOnlinePlayers().stream()
                        .map(OfflinePlayer::getName)
                        .filter(name -> name.toLowerCase().startsWith(arg))
                        .collect(Collectors.toList());
            }
        }
        
        // An empty list for any other position, so no suggestions appear for amounts.
        return new ArrayList<>();
    }
}
