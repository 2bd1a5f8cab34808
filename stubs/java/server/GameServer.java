// Stand-in for the game's server (its Cloud Functions and database triggers; not in the code), run in
// memory on the Realtime Database stand-in, which starts one per database. It does what the
// clients wait for: pairs the players waiting in classicp /
// quick2p with equal player count, entry and match type into a match; turns a started private room
// (R4, status 2) into a match; counts a player's timed-out turns (PS/{key}/sc); records winners in
// WW and ends the match (MS 4) once at most one player is still playing.
package server;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.nortavo.multiplayer.game.core.models.OnlineMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import multiplayer.control.Board;

public final class GameServer {
    private static final String[] KEYS = {"p1", "p2", "p3", "p4"};
    private final DatabaseReference root;
    private final Map<String, Map<String, Object>> lastMoves = new HashMap<>();
    private long matchCount;

    private GameServer(FirebaseDatabase db) {
        root = db.getReference();
        root.child("classicp").addValueEventListener(listener(s -> pairPlayers("classicp")));
        root.child("quick2p").addValueEventListener(listener(s -> pairPlayers("quick2p")));
        root.child("R4").addValueEventListener(listener(this::startRooms));
        root.child("Games2").addValueEventListener(listener(this::watchMatches));
    }

    public static void start(FirebaseDatabase db) {
        new GameServer(db);
    }

    private static ValueEventListener listener(Consumer<DataSnapshot> onChange) {
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                onChange.accept(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
    }

    /** Runs edit on the value at ref atomically; then gives the committed value to done. */
    private static void transact(DatabaseReference ref, Function<Map<String, Object>, Map<String, Object>> edit, Consumer<Map<String, Object>> done) {
        ref.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData data) {
                Map<String, Object> value = edit.apply(data.getValue(Map.class));
                if (value == null)
                    return Transaction.abort();
                data.setValue(value.isEmpty() ? null : value);
                return Transaction.success(data);
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot) {
                if (committed && done != null)
                    done.accept(snapshot.getValue(Map.class));
            }
        });
    }

    private static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new HashMap<>();
    }

    private static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    /** Takes every full group of waiting players with equal pc, e and mt out of the queue, oldest first. */
    private void pairPlayers(String queue) {
        List<List<Map.Entry<String, Object>>> groups = new ArrayList<>();
        transact(root.child(queue), waiting -> {
            if (waiting == null)
                return null;
            Map<String, List<Map.Entry<String, Object>>> byMode = new LinkedHashMap<>();
            List<Map.Entry<String, Object>> entries = new ArrayList<>(waiting.entrySet());
            entries.sort((a, b) -> Long.compare(number(map(a.getValue()).get("time")), number(map(b.getValue()).get("time"))));
            for (Map.Entry<String, Object> entry : entries) {
                Map<String, Object> player = map(entry.getValue());
                long count = number(player.get("pc"));
                List<Map.Entry<String, Object>> group = byMode.computeIfAbsent(count + "/" + number(player.get("e")) + "/" + number(player.get("mt")), k -> new ArrayList<>());
                group.add(entry);
                if (count >= 2 && group.size() == count) {
                    groups.add(new ArrayList<>(group));
                    group.clear();
                }
            }
            if (groups.isEmpty())
                return null;
            for (List<Map.Entry<String, Object>> group : groups)
                for (Map.Entry<String, Object> entry : group)
                    waiting.remove(entry.getKey());
            return waiting;
        }, rest -> {
            for (List<Map.Entry<String, Object>> group : groups) {
                Map<String, Object> first = map(group.get(0).getValue());
                createMatch(group, number(first.get("e")), number(first.get("w")), false, number(first.get("mt")));
            }
        });
    }

    /** A room its creator started (status 2) is taken out of R4 and played as a friends' match. */
    private void startRooms(DataSnapshot rooms) {
        for (DataSnapshot snapshot : rooms.getChildren()) {
            if (number(map(snapshot.getValue()).get("status")) != 2)
                continue;
            Map<String, Object>[] started = new Map[1];
            transact(root.child("R4").child(snapshot.getKey()), room -> {
                if (room == null || number(room.get("status")) != 2)
                    return null;
                started[0] = room;
                return new HashMap<>();
            }, gone -> {
                Map<String, Object> room = started[0];
                List<Map.Entry<String, Object>> players = new ArrayList<>(map(room.get("plist")).entrySet());
                players.sort((a, b) -> a.getKey().equals(room.get("c")) ? -1 : b.getKey().equals(room.get("c")) ? 1
                        : Long.compare(number(map(a.getValue()).get("time")), number(map(b.getValue()).get("time"))));
                long entry = number(room.get("entry"));
                int index = java.util.Arrays.stream(OnlineMode.entryValues).boxed().toList().indexOf((int) entry);
                createMatch(players, entry, index >= 0 ? OnlineMode.winValues[index] : 2 * entry, Boolean.TRUE.equals(room.get("fr")), 0);
            });
        }
    }

    /**
     * Writes the match node (running, players, prizes, the first move with every token in its base)
     * and each player's lobby entry in one update. p1 starts; in a 2-player match p2 sits at seat 2.
     */
    private void createMatch(List<Map.Entry<String, Object>> players, long entry, long win, boolean friends, long matchType) {
        int count = players.size();
        Calendar now = Calendar.getInstance();
        String matchKey = "m" + System.currentTimeMillis() + "_" + (++matchCount);
        String chatKey = (now.get(Calendar.MONTH) + 1) + "_" + now.get(Calendar.YEAR);
        Map<String, Object> status = new HashMap<>(), move = new HashMap<>(), prize = new HashMap<>(), update = new HashMap<>();
        Map<String, Object> lobby = new HashMap<>();
        Board board = new Board();
        move.put("cu", "p1");
        move.put("tc", 1);
        move.put("ti", ServerValue.TIMESTAMP);
        move.put("cm", "");
        move.put("autoMode", false);
        for (int i = 0; i < count; i++) {
            Map<String, Object> player = map(players.get(i).getValue());
            Map<String, Object> cp = new HashMap<>();
            cp.put("uid", players.get(i).getKey());
            cp.put("key", KEYS[i]);
            cp.put("mps", 1);
            cp.put("sc", 0);
            cp.put("ws", player.get("ws"));
            status.put(KEYS[i], cp);
            Integer[] slots = board.slotsFor(i == 1 && count == 2 ? 2 : i);
            for (int t = 0; t < 4; t++)
                move.put("t" + (i * 4 + t + 1), slots[t]);
            lobby.put("n" + (i + 1), player.get("name"));
            lobby.put("pp" + (i + 1), player.get("img"));
        }
        prize.put("p1", win);
        prize.put("p2", count == 4 ? entry : 0);
        prize.put("p3", 0);
        lobby.put("mk", matchKey);
        lobby.put("cn", chatKey);
        lobby.put("ec", entry);
        lobby.put("win", win);
        lobby.put("fr", friends);
        lobby.put("mt", matchType);
        update.put("Games2/" + matchKey + "/PS", status);
        update.put("Games2/" + matchKey + "/move", move);
        update.put("Games2/" + matchKey + "/prize", prize);
        update.put("Games2/" + matchKey + "/MS", 2);
        for (int i = 0; i < count; i++) {
            Map<String, Object> opd = new HashMap<>(lobby);
            opd.put("pk", KEYS[i]);
            update.put("lm/" + players.get(i).getKey(), opd);
        }
        root.updateChildren(update);
    }

    private void watchMatches(DataSnapshot matches) {
        for (DataSnapshot match : matches.getChildren()) {
            Map<String, Object> value = map(match.getValue());
            if (number(value.get("MS")) != 2)
                continue;
            countSkip(match.getKey(), map(value.get("move")));
            if (!placeWinners(value).equals(value))
                transact(root.child("Games2").child(match.getKey()), current -> current == null || number(current.get("MS")) != 2 ? null : placeWinners(current), null);
        }
    }

    /** A turn forced on after a timeout (cm cleared, auto mode, sk = the player who held it) counts one skip. */
    private void countSkip(String matchKey, Map<String, Object> move) {
        Map<String, Object> last = lastMoves.put(matchKey, move);
        if (last == null || number(move.get("tc")) <= number(last.get("tc")) || !"".equals(move.get("cm"))
                || !Boolean.TRUE.equals(move.get("autoMode")) || !Objects.equals(move.get("sk"), last.get("cu")))
            return;
        transact(root.child("Games2").child(matchKey).child("PS").child(String.valueOf(move.get("sk"))), player -> {
            if (player == null)
                return null;
            player.put("sc", number(player.get("sc")) + 1);
            return player;
        }, null);
    }

    /**
     * The match with each finished player (mps 4) appended to WW in turn. When at most one is still
     * playing the match ends (MS 4); a last player left alone because the others quit is placed too.
     */
    private static Map<String, Object> placeWinners(Map<String, Object> match) {
        Map<String, Object> result = new HashMap<>(match);
        Map<String, Object> players = map(match.get("PS"));
        Map<String, Object> winners = new HashMap<>(map(match.get("WW")));
        List<String> playing = new ArrayList<>();
        for (String key : KEYS) {
            long mps = number(map(players.get(key)).get("mps"));
            if (mps == 4 && !winners.containsValue(key) && winners.size() < 3)
                winners.put("w" + (winners.size() + 1), key);
            if (mps == 1)
                playing.add(key);
        }
        if (playing.size() <= 1) {
            long finished = players.values().stream().filter(p -> number(map(p).get("mps")) == 4).count();
            if (playing.size() == 1 && finished < players.size() - 1 && winners.size() < 3)
                winners.put("w" + (winners.size() + 1), playing.get(0));
            result.put("MS", 4L);
        }
        if (!winners.isEmpty())
            result.put("WW", winners);
        return result;
    }
}
