/*
 * Checks that two devices running MultiController end with identical boards after one of them
 * plays a capture and sends the resulting state. Each Client holds its own controller fed with a
 * Gson copy of the shared PM state. Moves the controller reports through onMoveApplied are queued
 * and then walked on the board in receive(), where completeMove can add the captured token's trip
 * back to base to the same queue. board() renders tokens and space occupancy as text, so the
 * boards of the two devices and of a freshly joined one can be compared with assertEquals.
 */
package multiplayer.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.nortavo.multiplayer.game.core.models.multiplayer.PM;
import game.board.BoardSpace;
import game.board.Move;
import game.board.Token;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import model.MoveType;
import model.PlayerColor;
import org.junit.Test;
import ui.board.BoardLayout;

public class MultiControllerTest {

    /** One device: its controller, and the board view's part of OnlineGameScreen. */
    private static class Client implements MultiController.TokenListener {
        final MultiController model;
        /**
         * Filled by onMoveApplied and drained by receive().
         */
        final Deque<Move> shown = new ArrayDeque<>();

        Client(String id, PlayerColor color, int seat, PM start) {
            model = new MultiController(2, id, color, seat);
            model.setTokenListener(this);
            // true is passed only for the state a client is built from; each later receive passes
            // false.
            model.updateState(copy(start), true);
            model.syncTokens();
        }

        public void onTokenSafe() {}

        public void onTokenHome() {}

        public void onMoveApplied(Move move) {
            shown.add(move);
        }

        /** onRoomMoveReceived, with each shown move walked to its end on the board. */
        void receive(PM pm) {
            model.updateState(copy(pm), false);
            while (!shown.isEmpty()) {
                Move move = shown.poll();
                // Token ids are 1-based, so id n is entry n - 1 of getTokens().
                Token token = model.getTokens().get(move.tokenId - 1);
                model.getBoard().getSpace(move.sourceIndex).removeToken(token.id);
                token.base = false;
                model.getBoard().getSpace(move.destIndex).addToken(token.id);
                token.setCurrentIndex(move.destIndex);
                // completeMove may return the captured token's move back to base, which joins the
                // queue and is walked before syncTokens runs.
                Move captured = model.completeMove(move);
                if (captured != null) shown.add(captured);
            }
            model.syncTokens();
        }

        String board() {
            List<String> cells = new ArrayList<>();
            for (Token token : model.getTokens()) {
                cells.add(token.id + "@" + token.getCurrentIndex() + " step " + token.stepCount + " base " + token.base);
            }
            List<Integer> ids = new ArrayList<>();
            // Spaces are listed in a fixed order, main ring and then each lane, so equal boards
            // give equal strings.
            for (int id : BoardLayout.mainRingIds) ids.add(id);
            for (int[] lane : BoardLayout.lanes) for (int id : lane) ids.add(id);
            for (int id : ids) {
                BoardSpace space = model.getBoard().getSpace(id);
                for (int i = 0; i < space.getTokenCount(); i++) cells.add(id + " holds " + space.getTokenAt(i));
            }
            return String.join("\n", cells);
        }
    }

    /** The state as the database hands it to each device. */
    private static PM copy(PM pm) {
        Gson gson = new Gson();
        // The JSON round trip gives each client its own PM object, so changes made by one device's
        // controller do not reach another's state.
        return gson.fromJson(gson.toJson(pm), PM.class);
    }

    @Test
    public void aCaptureEncodedByOneControllerLeavesBothBoardsEqual() {
        Board board = new Board();
        Integer[] p1Slots = board.slotsFor(0);
        Integer[] p2Slots = board.slotsFor(2);
        int[] p1Path = BoardLayout.movedSpaceIds[3];
        PM start = new PM();
        start.setCu("p1");
        // p1's first token one step out, p2's first token three steps ahead of it
        start.setT1(p1Path[1]);
        // Base slot 0 of each player is left free: p1's because its first token is out, p2's
        // because the captured token is expected to land there.
        start.setT2(p1Slots[1]);
        start.setT3(p1Slots[2]);
        start.setT4(p1Slots[3]);
        // T5 is p2's first token, the fifth entry in each client's token list.
        start.setT5(p1Path[4]);
        start.setT6(p2Slots[1]);
        start.setT7(p2Slots[2]);
        start.setT8(p2Slots[3]);
        Client red = new Client("p1", PlayerColor.RED, 0, start);
        Client yellow = new Client("p2", PlayerColor.YELLOW, 2, start);

        red.model.setDiceResult(3);
        // The same roll of 3 is set on both devices, which is what p1's token needs to cover the
        // three steps to p2's token.
        yellow.model.setDiceResult(3);
        List<Move> legal = red.model.filterLegalMoves(red.model.getMyMoves());
        assertEquals(1, legal.size());
        assertEquals(MoveType.KILL, legal.get(0).moveType);
        red.model.playMove(legal.get(0));
        assertTrue(red.model.hasExtraTurn("p1"));
        red.model.markMoveSent();
        PM sent = red.model.getState();

        yellow.receive(sent);
        // The sender also applies the state it sent, as a receiving device does.
        red.receive(sent);
        // a device that joins now builds its board from the sent state alone
        String joined = new Client("p2", PlayerColor.YELLOW, 2, sent).board();
        assertEquals(joined, yellow.board());
        assertEquals(joined, red.board());
        Token captured = yellow.model.getTokens().get(4);
        assertTrue(captured.base);
        assertEquals(p2Slots[0].intValue(), captured.getCurrentIndex());
        // p1's first token went from step 1 by 3 to step 4.
        assertEquals(4, yellow.model.getTokens().get(0).stepCount);
    }
}
