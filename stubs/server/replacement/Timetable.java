// Part of the replacement server: the train operator's schedules service, computed from the
// timetable in stubs/data/timetable.json (lines, their stops and running minutes, departures through
// the day, occupancy, delays and a fare rule), answered in the "LUZ" JSON shape the app parses.
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class Timetable {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm");

    /** One train on one day: its number and its stops with their times. */
    static class Run {
        String number;
        List<String> stations = new ArrayList<>();
        List<LocalDateTime> times = new ArrayList<>();
        List<String> platforms = new ArrayList<>();
        List<Double> occupancy = new ArrayList<>();
        int delayMinutes;

        int indexOf(String station) {
            return stations.indexOf(station);
        }
    }

    private final JsonObject data;

    Timetable(Path file) throws IOException {
        data = new JsonParser().parse(Files.readString(file)).getAsJsonObject();
    }

    /** Every train of the day, in both directions of each line. */
    List<Run> runsOn(LocalDate day) {
        List<Run> runs = new ArrayList<>();
        for (JsonElement lineElement : data.getAsJsonArray("lines")) {
            JsonObject line = lineElement.getAsJsonObject();
            JsonArray stops = line.getAsJsonArray("stops");
            JsonArray occupancy = line.getAsJsonArray("occupancy");
            int total = stops.get(stops.size() - 1).getAsJsonArray().get(1).getAsInt();
            JsonArray departures = line.getAsJsonArray("departures");
            for (int i = 0; i < departures.size(); i++) {
                LocalDateTime start = day.atTime(LocalTime.parse(departures.get(i).getAsString()));
                for (int direction = 0; direction < 2; direction++) {
                    Run run = new Run();
                    run.number = String.valueOf(line.get("trainNumberBase").getAsInt() + 2 * i + direction);
                    run.delayMinutes = line.get("delayMinutes").getAsInt();
                    for (int step = 0; step < stops.size(); step++) {
                        int index = direction == 0 ? step : stops.size() - 1 - step;
                        JsonArray stop = stops.get(index).getAsJsonArray();
                        int minute = direction == 0 ? stop.get(1).getAsInt() : total - stop.get(1).getAsInt();
                        run.stations.add(stop.get(0).getAsString());
                        run.times.add(start.plusMinutes(minute));
                        run.platforms.add(stop.get(2).getAsString());
                        run.occupancy.add(occupancy.get(index).getAsDouble());
                    }
                    runs.add(run);
                }
            }
        }
        return runs;
    }

    /**
     * The trains from origin to destination that leave the origin from the given time to the end
     * of that day: direct trains, and trips with one change where no direct train serves the
     * pair. Live position, delay and occupancy come for the trains running at now.
     */
    String schedules(String origin, String destination, LocalDateTime from, LocalDateTime now) {
        List<Run> runs = runsOn(from.toLocalDate());
        runs.addAll(runsOn(from.toLocalDate().plusDays(1)));
        LocalDateTime until = from.toLocalDate().plusDays(1).atStartOfDay();
        int change = data.get("changeMinutes").getAsInt();
        JsonArray directs = new JsonArray();
        JsonArray indirects = new JsonArray();
        Set<Run> used = new LinkedHashSet<>();
        long fastest = Long.MAX_VALUE;
        boolean directServed = false;
        for (Run run : runs) {
            directServed |= run.indexOf(origin) >= 0 && run.indexOf(destination) > run.indexOf(origin);
        }
        for (Run first : runs) {
            int originIndex = first.indexOf(origin);
            if (originIndex < 0 || first.times.get(originIndex).isBefore(from)
                    || !first.times.get(originIndex).isBefore(until)) {
                continue;
            }
            int destinationIndex = first.indexOf(destination);
            if (destinationIndex > originIndex) {
                JsonObject direct = new JsonObject();
                direct.add("train", leg(first, originIndex, destinationIndex));
                directs.add(direct);
                used.add(first);
                fastest = Math.min(fastest, minutes(first, originIndex, first, destinationIndex));
                continue;
            }
            if (directServed) {
                continue;
            }
            Run bestSecond = null;
            int bestChange = -1;
            for (int changeIndex = originIndex + 1; changeIndex < first.stations.size(); changeIndex++) {
                for (Run second : runs) {
                    int changeOnSecond = second.indexOf(first.stations.get(changeIndex));
                    int destinationOnSecond = second.indexOf(destination);
                    if (changeOnSecond < 0 || destinationOnSecond <= changeOnSecond
                            || second.times.get(changeOnSecond).isBefore(first.times.get(changeIndex).plusMinutes(change))) {
                        continue;
                    }
                    if (bestSecond == null
                            || second.times.get(destinationOnSecond).isBefore(bestSecond.times.get(bestSecond.indexOf(destination)))) {
                        bestSecond = second;
                        bestChange = changeIndex;
                    }
                }
            }
            if (bestSecond != null) {
                JsonArray legs = new JsonArray();
                legs.add(leg(first, originIndex, bestChange));
                int changeOnSecond = bestSecond.indexOf(first.stations.get(bestChange));
                legs.add(leg(bestSecond, changeOnSecond, bestSecond.indexOf(destination)));
                JsonObject indirect = new JsonObject();
                indirect.add("train", legs);
                indirects.add(indirect);
                used.add(first);
                used.add(bestSecond);
                fastest = Math.min(fastest, minutes(first, originIndex, bestSecond, bestSecond.indexOf(destination)));
            }
        }
        JsonArray positions = new JsonArray();
        JsonArray occupancies = new JsonArray();
        for (Run run : used) {
            LocalDateTime end = run.times.get(run.times.size() - 1).plusMinutes(run.delayMinutes);
            if (now.isBefore(run.times.get(0)) || now.isAfter(end)) {
                continue;
            }
            positions.add(position(run, now));
            JsonObject train = new JsonObject();
            train.addProperty("@num", run.number);
            JsonArray stations = new JsonArray();
            for (int i = 0; i < run.stations.size(); i++) {
                JsonObject station = new JsonObject();
                station.addProperty("@Num", run.stations.get(i));
                station.addProperty("@Omes", String.valueOf(run.occupancy.get(i)));
                station.addProperty("@Shmurim", "0");
                station.addProperty("@Time", run.times.get(i).plusMinutes(run.delayMinutes).format(CLOCK));
                station.addProperty("@Platform", run.platforms.get(i));
                stations.add(station);
            }
            train.add("Station", stations);
            occupancies.add(train);
        }
        JsonObject luz = new JsonObject();
        luz.add("Directs", section("Direct", directs));
        luz.add("Indirects", section("Indirect", indirects));
        luz.add("TPS", section("TP", positions));
        luz.add("TSD", section("Train", occupancies));
        luz.add("Rates", section("Rate", fastest == Long.MAX_VALUE ? new JsonArray() : rates(fastest)));
        JsonObject answer = new JsonObject();
        answer.add("LUZ", luz);
        return answer.toString();
    }

    private static long minutes(Run first, int from, Run last, int to) {
        return Duration.between(first.times.get(from), last.times.get(to)).toMinutes();
    }

    /** A single entry goes as an object, several as an array, none as an empty section. */
    private static JsonObject section(String name, JsonArray entries) {
        JsonObject section = new JsonObject();
        if (entries.size() == 1) {
            section.add(name, entries.get(0));
        } else if (entries.size() > 1) {
            section.add(name, entries);
        }
        return section;
    }

    private static JsonObject leg(Run run, int from, int to) {
        JsonObject leg = new JsonObject();
        leg.addProperty("Trainno", run.number);
        leg.addProperty("OrignStation", run.stations.get(from));
        leg.addProperty("DestinationStation", run.stations.get(to));
        leg.addProperty("DepartureTime", run.times.get(from).format(TIME));
        leg.addProperty("ArrivalTime", run.times.get(to).format(TIME));
        leg.addProperty("Platform", run.platforms.get(from));
        leg.addProperty("DestPlatform", run.platforms.get(to));
        JsonArray stops = new JsonArray();
        for (int i = from + 1; i < to; i++) {
            JsonObject stop = new JsonObject();
            stop.addProperty("StationId", run.stations.get(i));
            stop.addProperty("ArrivalTime", run.times.get(i).format(TIME));
            stop.addProperty("DepartureTime", run.times.get(i).format(TIME));
            stop.addProperty("Platform", run.platforms.get(i));
            stops.add(stop);
        }
        leg.add("StopStations", section("Station", stops));
        return leg;
    }

    /** Where a running train is: the last station it reached, and the next one ("0000" while it stands in a station). */
    private static JsonObject position(Run run, LocalDateTime now) {
        int last = 0;
        for (int i = 0; i < run.stations.size(); i++) {
            if (!run.times.get(i).plusMinutes(run.delayMinutes).isAfter(now)) {
                last = i;
            }
        }
        boolean inStation = Duration.between(run.times.get(last).plusMinutes(run.delayMinutes), now).toMinutes() < 1
                || last == run.stations.size() - 1;
        JsonObject tp = new JsonObject();
        tp.addProperty("Trainno", run.number);
        tp.addProperty("CurLastStation", run.stations.get(last));
        tp.addProperty("NextStation", inStation ? "0000" : run.stations.get(last + 1));
        tp.addProperty("DifMin", String.valueOf(run.delayMinutes));
        tp.addProperty("DifType", run.delayMinutes > 0 ? "DELAY" : "ONTIME");
        tp.addProperty("TotKr", String.valueOf(run.stations.size()));
        tp.addProperty("SugNid", "1");
        tp.addProperty("StopPoint", run.stations.get(last));
        return tp;
    }

    /** The fare rule: a base tariff and a price per minute of the fastest trip, by passenger and ticket type. */
    private JsonArray rates(long minutes) {
        JsonObject fares = data.getAsJsonObject("fares");
        double tariff = fares.get("baseTariff").getAsDouble() + fares.get("perMinute").getAsDouble() * minutes;
        JsonArray rates = new JsonArray();
        for (JsonElement ticketElement : fares.getAsJsonArray("tickets")) {
            JsonArray ticket = ticketElement.getAsJsonArray();
            for (JsonElement passengerElement : fares.getAsJsonArray("passengers")) {
                JsonArray passenger = passengerElement.getAsJsonArray();
                JsonObject rate = new JsonObject();
                rate.addProperty("PriceCode", ticket.get(0).getAsString() + passenger.get(0).getAsString());
                rate.addProperty("TicketType", ticket.get(0).getAsString());
                rate.addProperty("TicketTypeText", ticket.get(1).getAsString());
                rate.addProperty("TicketTypeTextEN", ticket.get(2).getAsString());
                rate.addProperty("TicketTypeTextARB", ticket.get(3).getAsString());
                rate.addProperty("PassangerType", passenger.get(0).getAsString());
                rate.addProperty("PassangerTypeText", passenger.get(1).getAsString());
                rate.addProperty("PassangerTypeTextEN", passenger.get(2).getAsString());
                rate.addProperty("PassangerTypeTextARB", passenger.get(3).getAsString());
                double price = Math.round(tariff * ticket.get(4).getAsDouble() * passenger.get(4).getAsDouble() * 10) / 10.0;
                rate.addProperty("Tariff", String.valueOf(price));
                rates.add(rate);
            }
        }
        return rates;
    }
}
