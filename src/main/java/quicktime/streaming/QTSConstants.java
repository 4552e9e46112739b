/*
 * Declares the int constants used by the streaming classes. They are grouped as durations, rates,
 * info selectors, draw flags, notification types, sentinels, flags, statistics codes, parameter
 * versions and atom types. Several values recur across groups, so an int's meaning depends on
 * which group the receiving call expects. Each field is a static final int set from a constant
 * expression, so javac copies the value into every class that names it, and changing one means
 * recompiling those classes.
 */
package quicktime.streaming;

public final class QTSConstants
{
    /**
     * This field and the other fields declared without public (durations, rates, info selectors,
     * timescale, versions and draw flags) are visible only inside quicktime.streaming. 0x7fffffff
     * equals Integer.MAX_VALUE (2147483647), so no int duration is larger, while the unknown
     * duration below is 0.
     */
    static final int kQTSInfiniteDuration = 0x7fffffff;
    static final int kQTSUnknownDuration  = 0x00000000;

    /**
     * 0x00010000 is 65536; the stopped rate is 0, so any nonzero rate differs from
     * kQTSStoppedRate.
     */
    static final int kQTSNormalForwardRate = 0x00010000;
    static final int kQTSStoppedRate       = 0x00000000;

    /**
     * Info selectors are matched by equality, not masked, and some equal public constants below.
     * kQTSStatisticsInfo and kQTSStatusNotification are both 0x73746174, and kQTSDurationInfo
     * equals both kQTSDurationNotification and kQTSAtomType_Duration.
     */
    static final int kQTSTargetBufferDurationInfo      = 0x62756672;
    static final int kQTSDurationInfo                  = 0x64757261;
    static final int kQTSSourceTrackIDInfo             = 0x6f746964;
    static final int kQTSSourceLayerInfo               = 0x6f6c7972;
    static final int kQTSSourceLanguageInfo            = 0x6f6c6e67;
    static final int kQTSSourceTrackFlagsInfo          = 0x6f74666c;
    static final int kQTSSourceDimensionsInfo          = 0x6f64696d;
    static final int kQTSSourceVolumesInfo             = 0x6f766f6c;
    static final int kQTSSourceMatrixInfo              = 0x6f6d6174;
    static final int kQTSSourceClipRectInfo            = 0x6f636c70;
    static final int kQTSSourceGraphicsModeInfo        = 0x6f67726d;
    static final int kQTSSourceScaleInfo               = 0x6f73636c;
    static final int kQTSSourceBoundingRectInfo        = 0x6f726374;
    static final int kQTSSourceUserDataInfo            = 0x6f756474;
    static final int kQTSSourceInputMapInfo            = 0x6f696d70;
    static final int kQTSInfo_DataProc                 = 0x64617470;
    static final int kQTSInfo_SendDataExtras           = 0x64657874;
    static final int kQTSInfo_HintTrackID              = 0x68746964;
    static final int kQTSStatisticsInfo                = 0x73746174;
    static final int kQTSMinStatusDimensionsInfo       = 0x6d737464;
    static final int kQTSNormalStatusDimensionsInfo    = 0x6e737464;
    static final int kQTSNetworkIDStringInfo           = 0x6e696473;
    static final int kQTSTotalDataRateInfo             = 0x64727474;
    static final int kQTSTotalDataRateInInfo           = 0x64727469;
    static final int kQTSTotalDataRateOutInfo          = 0x6472746f;
    static final int kQTSLostPercentInfo               = 0x6c706374;
    static final int kQTSNumViewersInfo                = 0x6e766977;
    static final int kQTSMediaTypeInfo                 = 0x6d747970;
    static final int kQTSNameInfo                      = 0x6e616d65;
    static final int kQTSCanHandleSendDataType         = 0x63687364;
    static final int kQTSAnnotationsInfo               = 0x6d657461;
    static final int kQTSRemainingBufferTimeInfo       = 0x62746d73;

    static final int kQTSTargetBufferDurationTimeScale = 1000;

    static final int kQTSSampleDataProcParamsVersion1  = 1;

    /**
     * These four flags occupy bits 3 to 6 (values 8, 16, 32 and 64), so they combine with OR. For
     * example, kQTSMustDraw | kQTSSyncDrawing is 8 + 64 = 72, and (flags & kQTSAtEnd) != 0 tests
     * bit 4.
     */
    static final int kQTSMustDraw                      = (1 << 3);
    static final int kQTSAtEnd                         = (1 << 4);
    static final int kQTSPreflightDraw                 = (1 << 5);
    static final int kQTSSyncDrawing                   = (1 << 6);

    /**
     * These flags use bits 0, 2, 3 and 4 and overlap the group above: kQTSDrawAgain and
     * kQTSMustDraw are both 8, and kQTSPartialDraw and kQTSAtEnd are both 16. A word holding flags
     * from both groups therefore cannot be told apart. Bit 1 (value 2) is not assigned here.
     */
    static final int kQTSDidDraw                       = (1 << 0);
    static final int kQTSNeedsToDraw                   = (1 << 2);
    static final int kQTSDrawAgain                     = (1 << 3);
    static final int kQTSPartialDraw                   = (1 << 4);

    /**
     * Notification types are distinct codes compared whole, not bit flags.
     * kQTSAnnotationsChangedNotification equals kQTSAnnotationsInfo, so the value alone does not
     * say which group it came from.
     */
    public static final int kQTSNullNotification               = 0x6e756c6c;

    public static final int kQTSErrorNotification              = 0x65727220;

    public static final int kQTSNewPresDetectedNotification    = 0x6e657770;

    public static final int kQTSPresBeginChangingNotification  = 0x70726362;
    public static final int kQTSPresDoneChangingNotification   = 0x70726364;
    public static final int kQTSPresentationChangedNotification = 0x70726368;
    public static final int kQTSNewStreamNotification          = 0x73746e77;
    public static final int kQTSNewStreamMediaComponentNotification = 0x73746e63;
    public static final int kQTSStreamMediaComponentGoneNotification = 0x73747863;
    public static final int kQTSStreamBeginChangingNotification = 0x73746362;
    public static final int kQTSStreamDoneChangingNotification = 0x73746364;
    public static final int kQTSStreamChangedNotification      = 0x73746368;
    public static final int kQTSStreamGoneNotification         = 0x7374676e;
    public static final int kQTSPreviewAckNotification         = 0x7076616b;
    public static final int kQTSPrerollAckNotification         = 0x7061636b;
    public static final int kQTSStartAckNotification           = 0x7361636b;
    public static final int kQTSStopAckNotification            = 0x7861636b;
    public static final int kQTSStatusNotification             = 0x73746174;
    public static final int kQTSURLNotification                = 0x75726c20;
    public static final int kQTSDurationNotification           = 0x64757261;
    public static final int kQTSNewPresentationNotification    = 0x6e707273;
    public static final int kQTSPresentationGoneNotification   = 0x78707273;
    public static final int kQTSPresentationDoneNotification   = 0x70646f6e;
    public static final int kQTSBandwidthAlertNotification     = 0x6277616c;
    public static final int kQTSAnnotationsChangedNotification = 0x6d657461;

    /**
     * All four presentation and stream sentinels are 0. A Java switch cannot list
     * kQTSInvalidPresentation and kQTSAllPresentations as separate cases, because duplicate case
     * labels do not compile, and code cannot tell them apart by value.
     */
    public static final int kQTSInvalidPresentation            = 0x00000000;
    public static final int kQTSAllPresentations               = 0x00000000;

    public static final int kQTSInvalidStream                  = 0x00000000;
    public static final int kQTSAllStreams                     = 0x00000000;

    /**
     * kQTSFatalErrorFlag and kQTSAutoModeFlag are both 1, so testing bit 0 alone does not say
     * which of the two was meant.
     */
    public static final int kQTSFatalErrorFlag                 = 0x00000001;

    public static final int kQTSAutoModeFlag                   = 0x00000001;

    public static final int kQTSDontShowStatusFlag             = 0x00000008;

    /**
     * The send and receive flags sit at bits 16 and 17, clear of kQTSAutoModeFlag (bit 0) and
     * kQTSDontShowStatusFlag (bit 3). OR-ing all four keeps every bit: 0x00000001 | 0x00000008 |
     * 0x00010000 | 0x00020000 = 0x00030009.
     */
    public static final int kQTSSendMediaFlag                  = 0x00010000;

    public static final int kQTSReceiveMediaFlag               = 0x00020000;

    /**
     * The three statistics types are whole codes compared by equality, unlike the bit flags that
     * follow.
     */
    public static final int kQTSAllStatisticsType              = 0x616c6c20;

    public static final int kQTSShortStatisticsType            = 0x73687274;

    public static final int kQTSSummaryStatisticsType          = 0x73756d6d;

    /**
     * Statistics flags use bits 0 to 3 plus bit 16. For example, kQTSGetNameStatisticsFlag |
     * kQTSGetUnitsStatisticsFlag = 1 | 8 = 9, and adding kQTSUpdateAllIfNecessaryStatisticsFlag
     * gives 9 + 65536 = 65545.
     */
    public static final int kQTSGetNameStatisticsFlag          = (1 << 0);

    public static final int kQTSDontGetDataStatisticsFlag      = (1 << 1);

    public static final int kQTSUpdateAtomsStatisticsFlag      = (1 << 2);

    public static final int kQTSGetUnitsStatisticsFlag         = (1 << 3);

    public static final int kQTSUpdateAllIfNecessaryStatisticsFlag = (1 << 16);

    public static final int kQTSStatisticsStreamAtomType       = 0x7374726d;

    /**
     * kQTSStatisticsNameAtomType equals kQTSNameInfo, so a match means the name atom only where
     * the value is known to be a statistics atom type.
     */
    public static final int kQTSStatisticsNameAtomType         = 0x6e616d65;
    public static final int kQTSStatisticsDataFormatAtomType   = 0x66726d74;
    public static final int kQTSStatisticsDataAtomType         = 0x64617461;
    public static final int kQTSStatisticsUnitsAtomType        = 0x756e6974;
    public static final int kQTSStatisticsUnitsNameAtomType    = 0x756e696e;

    public static final int kQTSStatisticsSInt32DataFormat     = 0x73693332;
    public static final int kQTSStatisticsUInt32DataFormat     = 0x75693332;
    public static final int kQTSStatisticsSInt16DataFormat     = 0x73693136;
    public static final int kQTSStatisticsUInt16DataFormat     = 0x75693136;
    public static final int kQTSStatisticsFixedDataFormat      = 0x66697864;
    public static final int kQTSStatisticsUnsignedFixedDataFormat = 0x75666978;
    public static final int kQTSStatisticsStringDataFormat     = 0x73747267;
    public static final int kQTSStatisticsOSTypeDataFormat     = 0x6f737470;
    public static final int kQTSStatisticsRectDataFormat       = 0x72656374;
    public static final int kQTSStatisticsPointDataFormat      = 0x706f6e74;

    /**
     * The no-units type is 0, so a zero units field compares equal to it.
     */
    public static final int kQTSStatisticsNoUnitsType          = 0x00000000;
    public static final int kQTSStatisticsPercentUnitsType     = 0x70636e74;
    public static final int kQTSStatisticsBitsPerSecUnitsType  = 0x62707320;
    public static final int kQTSStatisticsFramesPerSecUnitsType = 0x66707320;

    /**
     * These four public Stat constants repeat the values of the package-private
     * kQTSTotalDataRateInfo, kQTSTotalDataRateInInfo, kQTSTotalDataRateOutInfo and
     * kQTSNetworkIDStringInfo, giving code outside the package names for the same values.
     */
    public static final int kQTSTotalDataRateStat              = 0x64727474;
    public static final int kQTSTotalDataRateInStat            = 0x64727469;
    public static final int kQTSTotalDataRateOutStat           = 0x6472746f;
    public static final int kQTSNetworkIDStringStat            = 0x6e696473;

    static final int kQTSPresParamsVersion1                    = 1;

    static final int kQTSExportParamsVersion1                  = 1;

    /**
     * Atom types share values with other groups: kQTSAtomType_BufferTime equals
     * kQTSTargetBufferDurationInfo, and kQTSAtomType_Duration equals kQTSDurationInfo and
     * kQTSDurationNotification.
     */
    public static final int kQTSAtomType_Presentation          = 0x70726573;
    public static final int kQTSAtomType_PresentationHeader    = 0x70686472;
    public static final int kQTSAtomType_MediaStream           = 0x6d737472;
    public static final int kQTSAtomType_MediaStreamHeader     = 0x6d736864;
    public static final int kQTSAtomType_MediaDescriptionText  = 0x6d646573;
    public static final int kQTSAtomType_ClipRect              = 0x636c6970;
    public static final int kQTSAtomType_Duration              = 0x64757261;
    public static final int kQTSAtomType_BufferTime            = 0x62756672;
    public static final int kQTSAtomType_Settings              = 0x73657474;
    public static final int kQTSAtomType_Bandwidth             = 0x62776474;
    public static final int kQTSAtomType_Attribute             = 0x61747472;
    public static final int kQTSAtomType_AttributeName         = 0x6174726e;
    public static final int kQTSAtomType_AttributeValue        = 0x61747276;
    public static final int kQTSAtomType_TransportSettings     = 0x7472616e;
    public static final int kQTSAtomType_Sourcer               = 0x73726372;
    public static final int kQTSAtomType_SourcerType           = 0x73726374;

    /**
     * With the class final and its only constructor private, no instance or subclass can exist, so
     * members are reached only through the class name.
     */
    private QTSConstants() {}
}
