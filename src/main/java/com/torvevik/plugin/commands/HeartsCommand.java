/*
 * Handles /hearts, the player-facing heart command, and its tab completion. onCommand lower-cases
 * the first argument and passes the whole argument array to one handler per sub-command. Each
 * handler checks sender type, permission, argument count, target and amount, and replies on the
 * first failure. Counts and changes go through HeartManager. Store and retrieve get their results
 * asynchronously and send their replies from callbacks once those results complete. Tab completion
 * offers only the sub-commands the sender's permissions and type allow, then online player names
 * for the second argument.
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

public class HeartsCommand implements CommandExecutor, TabCompleter {
    
    /**
     * Managers are fetched from the plugin on each call, so handlers use the instances set during
     * onEnable.
     */
    private final TorveVik plugin;
    
    public HeartsCommand(TorveVik plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // For a player, a bare /hearts acts like /hearts check with no name; the console gets the
        // usage line instead.
        if (args.length == 0) {
            if (sender instanceof Player) {
                Player player = (Player) sender;
                int hearts = plugin.getHeartManager().getPlayerHearts(player);
                plugin.getMessageUtils().sendMessage(player, "check-self", "hearts", String.valueOf(hearts));
            } else {
                sender.sendMessage(MessageUtils.colorize("&cUsage: /hearts <check|give|take|store|retrieve>"));
            }
            // Returning true in every path stops Bukkit from also printing the plugin.yml usage
            // text, since the handlers send their own errors.
            return true;
        }
        
        // Lower-cased so GIVE, Give and give reach the same case; names and amounts in later
        // arguments keep their case.
        String subCommand = args[0].toLowerCase();
        
        switch (subCommand) {
            case "check":
                handleCheckCommand(sender, args);
                break;
            case "give":
                handleGiveCommand(sender, args);
                break;
            case "take":
                handleTakeCommand(sender, args);
                break;
            case "store":
                handleStoreCommand(sender, args);
                break;
            case "retrieve":
                handleRetrieveCommand(sender, args);
                break;
            default:
                sender.sendMessage(MessageUtils.colorize("&cUnknown command. Use &6/hearts check|give|take|store|retrieve"));
                break;
        }
        
        return true;
    }
    
    /**
     * With a name, this needs torvevik.check.others. Without one, it needs no permission but
     * only works for a player.
     */
    private void handleCheckCommand(CommandSender sender, String[] args) {
        if (args.length > 1) {
            if (!sender.hasPermission("torvevik.check.others")) {
                sender.sendMessage(MessageUtils.colorize("&cYou don't have permission to check other players' hearts."));
                return;
            }
            
            // Bukkit.getPlayer searches online players only, so an offline name ends here with
            // Player not found.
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
            sender.sendMessage(MessageUtils.colorize("&cUsage: /hearts check <player>"));
        }
    }
    
    private void handleGiveCommand(CommandSender sender, String[] args) {
        // The sender must be a player because the given hearts come out of the sender's own count.
        if (!(sender instanceof Player)) {
            sender.sendMessage(MessageUtils.colorize("&cOnly players can give hearts."));
            return;
        }
        
        if (!sender.hasPermission("torvevik.give")) {
            sender.sendMessage(MessageUtils.colorize("&cYou don't have permission to give hearts."));
            return;
        }
        
        if (args.length < 3) {
            sender.sendMessage(MessageUtils.colorize("&cUsage: /hearts give <player> <amount>"));
            return;
        }
        
        Player player = (Player) sender;
        Player targetPlayer = Bukkit.getPlayer(args[1]);
        
        if (targetPlayer == null) {
            sender.sendMessage(MessageUtils.colorize("&cPlayer not found."));
            return;
        }
        
        // Compared after args[1] is resolved, so the check is made on the player found, not on the
        // typed text.
        if (player.equals(targetPlayer)) {
            sender.sendMessage(MessageUtils.colorize("&cYou can't give hearts to yourself."));
            return;
        }
        
        int amount;
        try {
            // parseInt rejects non-numeric text and values beyond int range, so abc or 3000000000
            // get Invalid amount. Text such as 0 or -2 parses, then fails the positive check.
            amount = Integer.parseInt(args[2]);
            if (amount <= 0) {
                sender.sendMessage(MessageUtils.colorize("&cAmount must be greater than 0."));
                return;
            }
        } catch (NumberFormatException e) {
            sender.sendMessage(MessageUtils.colorize("&cInvalid amount. Use a number."));
            return;
        }
        
        // Check if player can give the hearts
        if (!plugin.getHeartManager().canRemoveHearts(player, amount)) {
            plugin.getMessageUtils().sendMessage(player, "min-hearts");
            return;
        }
        
        // Check if target can receive hearts
        if (!plugin.getHeartManager().canAddHearts(targetPlayer, amount)) {
            plugin.getMessageUtils().sendMessage(player, "max-hearts");
            return;
        }
        
        // Transfer hearts
        if (plugin.getHeartManager().transferHearts(player, targetPlayer, amount)) {
            // Each side gets its own message: the giver sees the target's name and the target sees
            // the giver's name.
            plugin.getMessageUtils().sendMessage(player, "give-heart", 
                    "amount", String.valueOf(amount), 
                    "player", targetPlayer.getName());
            plugin.getMessageUtils().sendMessage(targetPlayer, "receive-heart", 
                    "amount", String.valueOf(amount), 
                    "player", player.getName());
        } else {
            sender.sendMessage(MessageUtils.colorize("&cFailed to transfer hearts."));
        }
    }
    
    /**
     * Unlike give, take has no player-only check, so the console can run it with torvevik.admin.
     * The removed hearts go to no one.
     */
    private void handleTakeCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("torvevik.admin")) {
            sender.sendMessage(MessageUtils.colorize("&cYou don't have permission to take hearts."));
            return;
        }
        
        if (args.length < 3) {
            sender.sendMessage(MessageUtils.colorize("&cUsage: /hearts take <player> <amount>"));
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
        
        // A false result is reported as a minimum-hearts case; removePlayerHearts gives no reason,
        // so the message can only suggest one.
        if (plugin.getHeartManager().removePlayerHearts(targetPlayer, amount)) {
            sender.sendMessage(MessageUtils.colorize("&aTook " + amount + " heart(s) from " + targetPlayer.getName() + "."));
            // The target sees sender.getName(), which for a console sender is the console's name.
            plugin.getMessageUtils().sendMessage(targetPlayer, "lost-heart-admin", 
                    "amount", String.valueOf(amount), 
                    "player", sender.getName());
        } else {
            sender.sendMessage(MessageUtils.colorize("&cCould not take hearts. Player may be at minimum hearts."));
        }
    }
    
    /**
     * Moves hearts from the player's count into storage. Only canRemoveHearts is checked up front.
     * The store itself completes later, and its reply comes from the callback.
     */
    private void handleStoreCommand(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(MessageUtils.colorize("&cOnly players can store hearts."));
            return;
        }
        
        Player player = (Player) sender;
        
        if (args.length < 2) {
            sender.sendMessage(MessageUtils.colorize("&cUsage: /hearts store <amount>"));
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
        
        // Check if player has enough hearts to store
        if (!plugin.getHeartManager().canRemoveHearts(player, amount)) {
            plugin.getMessageUtils().sendMessage(player, "min-hearts");
            return;
        }
        
        // Store hearts
        plugin.getHeartManager().storeHearts(player, amount).thenAccept(success -> {
            if (success) {
                // Reuses the give-heart message, with the literal text storage filling the player
                // placeholder.
                plugin.getMessageUtils().sendMessage(player, "give-heart", 
                        "amount", String.valueOf(amount), 
                        "player", "storage");
            } else {
                player.sendMessage(MessageUtils.colorize("&cFailed to store hearts."));
            }
        });
    }
    
    /**
     * Moves stored hearts back into the player's count in three steps: a capacity check now, a
     * stored-count lookup, then the retrieval once that lookup completes.
     */
    private void handleRetrieveCommand(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(MessageUtils.colorize("&cOnly players can retrieve hearts."));
            return;
        }
        
        Player player = (Player) sender;
        
        if (args.length < 2) {
            sender.sendMessage(MessageUtils.colorize("&cUsage: /hearts retrieve <amount>"));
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
        
        // Check if player can receive hearts
        if (!plugin.getHeartManager().canAddHearts(player, amount)) {
            plugin.getMessageUtils().sendMessage(player, "max-hearts");
            return;
        }
        
        // Check if player has enough stored hearts
        plugin.getStorageManager().getStoredHeartItems(player.getUniqueId()).thenAccept(stored -> {
            // Example: with 2 hearts stored and an amount of 3, the player is told only 2 are
            // stored and retrieveHearts is not called. With 3 stored, the code goes on to the
            // retrieval.
            if (stored < amount) {
                player.sendMessage(MessageUtils.colorize("&cYou only have " + stored + " heart(s) stored."));
                return;
            }
            
            // Retrieve hearts
            plugin.getHeartManager().retrieveHearts(player, amount).thenAccept(success -> {
                if (success) {
                    plugin.getMessageUtils().sendMessage(player, "receive-heart", 
                            "amount", String.valueOf(amount), 
                            "player", "storage");
                } else {
                    player.sendMessage(MessageUtils.colorize("&cFailed to retrieve hearts."));
                }
            });
        });
    }
    
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Example: a console sender with torvevik.give but not torvevik.admin who types g sees
        // only give. A player with the same permissions and an empty first argument sees check,
        // give, store and retrieve.
        if (args.length == 1) {
            List<String> subCommands = new ArrayList<>(Arrays.asList("check"));
            
            if (sender.hasPermission("torvevik.give")) {
                subCommands.add("give");
            }
            
            if (sender.hasPermission("torvevik.admin")) {
                subCommands.add("take");
            }
            
            if (sender instanceof Player) {
                subCommands.addAll(Arrays.asList("store", "retrieve"));
            }
            
            String arg = args[0].toLowerCase();
            return subCommands.stream()
                    .filter(cmd -> cmd.startsWith(arg))
                    .collect(Collectors.toList());
        }
        
        if (args.length == 2) {
            String subCommand = args[0].toLowerCase();
            // Names are offered if the sender has any one of the three permissions, whichever of
            // give, take or check was typed. The permission is not matched to the sub-command.
            if ((subCommand.equals("give") || subCommand.equals("take") || subCommand.equals("check")) &&
                    (sender.hasPermission("torvevik.admin") || sender.hasPermission("torvevik.check.others") ||
                     sender.hasPermission("torvevik.give"))) {
                String arg = args[1].toLowerCase();
                // Both sides are lower-cased, so typing AL or al suggests the same online names.
                return Bukkit.getOnlinePlayers().stream()
                        .map(OfflinePlayer::getName)
                        .filter(name -> name.toLowerCase().startsWith(arg))
                        .collect(Collectors.toList());
            }
        }
        
        // An empty list, not null, so Bukkit adds no suggestions of its own, for example for the
        // amount argument.
        return new ArrayList<>();
    }
}
