/*
 * Declares every field of the content index as mapping objects, built once per ContentMapping
 * instance, and gathers them into one root object mapping for creating the index. Getters hand out
 * the same instances that the root holds, so a parameter built on a getter's mapping names a field
 * that exists in the root tree. Nested classes group the sub-fields of the titled objects, people
 * and locations, deriving each child's dotted name from the parent's name.
 */
package com.jalnelin.sherlock.common.mapping;

import com.jalnelin.sherlock.common.type.ChildTypeMapping;
import com.jalnelin.sherlock.common.type.KeywordMapping;
import com.jalnelin.sherlock.common.type.MultiTypeMapping;
import com.jalnelin.sherlock.common.type.NestedMapping;
import com.jalnelin.sherlock.common.type.ObjectMapping;
import com.jalnelin.sherlock.common.type.TextMapping;

import java.time.Instant;

/**
 * The fields of a content document. {@link #getRootMapping()} holds them all, for building the
 * content index.
 */
public class ContentMapping {

    private final TextMapping title = new TextMapping("title");
    /**
     * Named as a sub-field of title; it is tied to title through the MultiTypeMapping in the root
     * rather than listed on its own.
     */
    private final KeywordMapping<String> titleExact = new KeywordMapping<>("title.exact");
    private final TextMapping description = new TextMapping("description");
    private final TitledMapping container = new TitledMapping("container");
    private final TitledMapping series = new TitledMapping("series");
    private final TitledMapping children = new TitledMapping("children");
    private final PeopleMapping people = new PeopleMapping();
    private final LocationsMapping locations = new LocationsMapping();
    private final ChildTypeMapping<Object> year = new ChildTypeMapping<>("year");
    /**
     * series_number and episode_number take Integer values, the type the search text parser reads
     * from "series N" and "episode N".
     */
    private final ChildTypeMapping<Integer> seriesNumber = new ChildTypeMapping<>("series_number");
    private final ChildTypeMapping<Integer> episodeNumber = new ChildTypeMapping<>("episode_number");
    private final ChildTypeMapping<Number> maxNumberOfVotes = new ChildTypeMapping<>("max_number_of_votes");
    private final ChildTypeMapping<Number> numberOfBroadcasts = new ChildTypeMapping<>("number_of_broadcasts");
    private final ChildTypeMapping<Object> broadcastTransmissionStartTimes =
            new ChildTypeMapping<>("broadcast_transmission_start_times");
    /**
     * The root's name is the empty string, the document root. title and title.exact enter as one
     * multi-type field, while the three titled objects, people and locations enter as parent
     * mappings that carry their own children.
     */
    private final ObjectMapping rootMapping = new ObjectMapping(
            "",
            new MultiTypeMapping(title, titleExact), description, container, series, children, people, locations,
            year, seriesNumber, episodeNumber, maxNumberOfVotes, numberOfBroadcasts, broadcastTransmissionStartTimes
    );

    public ObjectMapping getRootMapping() {
        return rootMapping;
    }

    public TextMapping getTitle() {
        return title;
    }

    public KeywordMapping<String> getTitleExact() {
        return titleExact;
    }

    public TextMapping getDescription() {
        return description;
    }

    public TitledMapping getContainer() {
        return container;
    }

    public TitledMapping getSeries() {
        return series;
    }

    public TitledMapping getChildren() {
        return children;
    }

    public PeopleMapping getPeople() {
        return people;
    }

    public LocationsMapping getLocations() {
        return locations;
    }

    public ChildTypeMapping<Object> getYear() {
        return year;
    }

    public ChildTypeMapping<Integer> getSeriesNumber() {
        return seriesNumber;
    }

    public ChildTypeMapping<Integer> getEpisodeNumber() {
        return episodeNumber;
    }

    public ChildTypeMapping<Number> getMaxNumberOfVotes() {
        return maxNumberOfVotes;
    }

    public ChildTypeMapping<Number> getNumberOfBroadcasts() {
        return numberOfBroadcasts;
    }

    public ChildTypeMapping<Object> getBroadcastTransmissionStartTimes() {
        return broadcastTransmissionStartTimes;
    }

    /**
     * An object field with a title (and its exact keyword) and a description: the container,
     * series and children of content.
     */
    public static final class TitledMapping extends ObjectMapping {

        private final TextMapping title;
        private final KeywordMapping<String> titleExact;
        private final TextMapping description;

        /**
         * Children are named after the object: "series" gives series.title, series.title.exact and
         * series.description.
         */
        private TitledMapping(String name) {
            this(name, new TextMapping(name + ".title"), new KeywordMapping<>(name + ".title.exact"),
                    new TextMapping(name + ".description"));
        }

        private TitledMapping(String name, TextMapping title, KeywordMapping<String> titleExact, TextMapping description) {
            // The exact title is a sub-field of the title, as in the root, and the description is
            // a separate child.
            super(name, new MultiTypeMapping(title, titleExact), description);
            this.title = title;
            this.titleExact = titleExact;
            this.description = description;
        }

        public TextMapping getTitle() {
            return title;
        }

        public KeywordMapping<String> getTitleExact() {
            return titleExact;
        }

        public TextMapping getDescription() {
            return description;
        }
    }

    /**
     * People are a nested field, so each person's name and character are indexed together as one
     * sub-document and queries on them go through a nested query at people.
     */
    public static final class PeopleMapping extends NestedMapping {

        private final TextMapping name;
        private final TextMapping character;

        private PeopleMapping() {
            // Full dotted names are given here since ChildTypeMapping keeps the name as passed,
            // with no prefix added from the parent.
            this(new TextMapping("people.name"), new TextMapping("people.character"));
        }

        private PeopleMapping(TextMapping name, TextMapping character) {
            super("people", name, character);
            this.name = name;
            this.character = character;
        }

        public TextMapping getName() {
            return name;
        }

        public TextMapping getCharacter() {
            return character;
        }
    }

    /**
     * Locations are nested as well, so a query on both availability fields can require the start
     * and end of the same location rather than of any two.
     */
    public static final class LocationsMapping extends NestedMapping {

        /**
         * Availability bounds are Instant values, the type range parameters on these fields
         * compare against.
         */
        private final ChildTypeMapping<Instant> availabilityStart;
        private final ChildTypeMapping<Instant> availabilityEnd;

        private LocationsMapping() {
            this(new ChildTypeMapping<>("locations.availability_start"),
                    new ChildTypeMapping<>("locations.availability_end"));
        }

        private LocationsMapping(ChildTypeMapping<Instant> availabilityStart, ChildTypeMapping<Instant> availabilityEnd) {
            super("locations", availabilityStart, availabilityEnd);
            this.availabilityStart = availabilityStart;
            this.availabilityEnd = availabilityEnd;
        }

        public ChildTypeMapping<Instant> getAvailabilityStart() {
            return availabilityStart;
        }

        public ChildTypeMapping<Instant> getAvailabilityEnd() {
            return availabilityEnd;
        }
    }
}
