/*
 * Factory methods that build the Weighting objects used to score content, each tied to one field
 * of the content mapping and a given weight. defaultContentWeightings combines a constant,
 * popularity, availability, broadcast count and release year into the list that QueryWeighting
 * uses by default. Time-based weightings read the clock when they are created, so a stored
 * weighting keeps the instant or year of its creation.
 */
package com.jalnelin.sherlock.client.scoring;

import com.google.common.collect.ImmutableList;
import com.jalnelin.sherlock.client.parameter.RangeParameter;
import com.jalnelin.sherlock.common.SherlockIndex;
import com.jalnelin.sherlock.common.mapping.ContentMapping;

import java.time.Instant;
import java.time.LocalDateTime;
import java.util.List;

import org.elasticsearch.common.Nullable;
import org.elasticsearch.common.lucene.search.function.FieldValueFactorFunction.Modifier;
import org.elasticsearch.search.MultiValueMode;

public final class Weightings {

    private Weightings() { }

    public static List<Weighting> defaultContentWeightings(
        SherlockIndex contentIndex,
        ContentMapping contentMapping
    ) {
        // Weights range from 1 down to 0.01, so the constant and popularity carry most of the sum;
        // the popularity weighting gives documents without a vote count the value 1000.
        return ImmutableList.of(
            ConstantValueWeighting.of(1f),
            popularContent(1f, 1000L, contentIndex, contentMapping),
            availability(0.1f, contentIndex, contentMapping),
            broadcastCount(0.01f, contentIndex, contentMapping),
            recentYear(0.02f, contentIndex, contentMapping)
        );
    }

    public static Weighting popularContent(
        float weight,
        SherlockIndex contentIndex,
        ContentMapping contentMapping
    ) {
        return popularContent(weight, null, contentIndex, contentMapping);
    }

    /**
     * The factor 0.0001 scales vote counts before the LOG1P modifier, which takes log10(1 + factor
     * × value): 1000 votes gives log10(1.1) ≈ 0.041 and 100000 gives log10(11) ≈ 1.04, before the
     * weight is applied. A null substitution is passed on as null rather than converted.
     */
    public static Weighting popularContent(
        float weight,
        @Nullable Long missingValueSubstitution,
        SherlockIndex contentIndex,
        ContentMapping contentMapping
    ) {
        return FieldValueFactorFilterParameterWeighting.builder()
                                                       .withIndex(contentIndex)
                                                       .withMapping(contentMapping.getMaxNumberOfVotes())
                                                       .withFactor(0.0001f)
                                                       .withModifier(Modifier.LOG1P)
                                                       .withMissingValueSubstitution(
                                                           missingValueSubstitution == null
                                                               ? null
                                                               : Double.valueOf(missingValueSubstitution)
                                                       )
                                                       .withWeight(weight)
                                                       .build();
    }

    public static Weighting availability(
        float weight,
        SherlockIndex contentIndex,
        ContentMapping contentMapping
    ) {
        // Read once so both ranges compare against the same instant; the weighting then keeps that
        // instant for as long as it is held.
        Instant now = Instant.now();
        return FixedFilterParameterWeighting.of(
            contentIndex,
            ImmutableList.of(
                RangeParameter.from(contentMapping.getLocations().getAvailabilityEnd(), now),
                RangeParameter.to(contentMapping.getLocations().getAvailabilityStart(), now)
            ),
            weight
        );
    }

    public static Weighting broadcastCount(
        float weight,
        SherlockIndex contentIndex,
        ContentMapping contentMapping
    ) {
        // LN1P takes the natural log of 1 + factor × value with factor 1, so 10 broadcasts give ln
        // 11 ≈ 2.40, which the default weight of 0.01 scales to about 0.024.
        return FieldValueFactorFilterParameterWeighting.builder()
                                                       .withIndex(contentIndex)
                                                       .withMapping(contentMapping.getNumberOfBroadcasts())
                                                       .withFactor(1f)
                                                       .withModifier(Modifier.LN1P)
                                                       .withWeight(weight)
                                                       .build();
    }

    public static Weighting recentBroadcast(
        float weight,
        SherlockIndex contentIndex,
        ContentMapping contentMapping
    ) {
        // Decays from the current instant with a scale of one day and decay 0.9, so a broadcast
        // start one day away scores 0.9 and two days away 0.81; MIN uses the closest start when a
        // document has several.
        return ExponentialDecayFilterParameterWeighting.builder()
                                                       .withIndex(contentIndex)
                                                       .withMapping(contentMapping.getBroadcastTransmissionStartTimes())
                                                       .withOrigin(Instant.now())
                                                       .withScale("1d")
                                                       .withOffset("0")
                                                       .withDecay(0.9)
                                                       .withWeight(weight)
                                                       .withMultiValueMode(MultiValueMode.MIN)
                                                       .build();
    }

    public static Weighting recentYear(
        float weight,
        SherlockIndex contentIndex,
        ContentMapping contentMapping
    ) {
        // The origin is the current calendar year with offset 0 and scale 1, so under exponential
        // decay a year one before scores 0.9 and two before 0.81; the year comes from the system
        // default time zone.
        return ExponentialDecayFilterParameterWeighting.builder()
                                                       .withIndex(contentIndex)
                                                       .withMapping(contentMapping.getYear())
                                                       .withOrigin(LocalDateTime.now().getYear())
                                                       .withOffset(0)
                                                       .withScale(1)
                                                       .withDecay(0.9)
                                                       .withWeight(weight)
                                                       .build();
    }
}
