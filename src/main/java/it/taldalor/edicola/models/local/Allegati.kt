/*
 * Each constant pairs a newspaper code with the edition name of a supplement section. The code
 * values are not unique. LBB1, LDD1, BBP1 and NNC1 repeat the codes of LBB, LDD, BBP and NNC with
 * upper-case edition names. A lookup by newspaper code alone can therefore match two constants,
 * and a linear search over values() returns the one declared first. Most constant names equal
 * their code; the suffixed ones differ because enum names must be unique while the code values
 * need not be.
 */
package it.taldalor.edicola.models.local

/**
 * sezioni allegati
 */
enum class Allegati(val newspaper: String, val edition: String) {
    ROB("ROB", "robinson"),
    TMI("TMI", "tuttomilano"),
    ACB("ACB", "appcubo"),
    ACI("ACI", "alcumcibo"),
    AFF("AFF", "affariefinanza"),
    ALB("ALB", "album"),
    ALL("ALL", "allegati"),
    AND("AND", "animalidomestici"),
    ARD("ARD", "allcasa"),
    ARS("ARS", "albrepsalute"),
    AUT("AUT", "auto"),
    BEA("BEA", "beautifulit"),
    BRE("BRE", "brexit"),
    CAS("CAS", "casa"),
    CBO("CBO", "cibo"),
    CLU("CLU", "rclub"),
    CPP("CPP", "centoprimepg"),
    CRT("CRT", "cortomaltese"),
    CSR("CSR", "csr"),
    CVT("CVT", "covidtoscana"),
    DAF("DAF", "dossieraf"),
    DBE("DBE", "dbeauty"),
    DCA("DCA", "dcasa"),
    DEI("DEI", "diversitaeinclusione"),
    DEM("DEM", "demo"),
    DLU("DLU", "dlui"),
    DOM("DOM", "ladomenica"),
    DRE("DRE", "drepubblica"),
    DSP("DSP", "dspeciali"),
    ECO("ECO", "economia"),
    EIC("EIC", "eicma"),
    FCA("FCA", "fuoricampo"),
    FIT("FIT", "fitness"),
    GRB("GRB", "greenblue"),
    LIR("LIR", "italiariparte"),
    LIV("LIV", "live"),
    MAN("MAN", "rclubuomo"),
    MIT("MIT", "madeinitaly"),
    MOD("MOD", "albummoda"),
    MON("MON", "mondiali"),
    MOR("MOR", "aldomoro"),
    MOT("MOT", "moto"),
    NXT("NXT", "next"),
    NYT("NYT", "newyorktimes"),
    ORO("ORO", "rcluborologi"),
    PIP("PIP", "pippopluto"),
    R40("R40", "repubblica40"),
    RBE("RBE", "rclubbeauty"),
    RCA("RCA", "rclubaccessori"),
    RCG("RCG", "rclubgioielli"),
    RCN("RCN", "rclubnatale"),
    RDS("RDS", "rdesign"),
    REA("REA", "responsabilitaaziendale"),
    REF("REF", "referendum"),
    REG("REG", "nzalbum"),
    RFO("RFO", "rfood"),
    RLB("RLB", "rlab"),
    RLI("RLI", "rlike"),
    RMO("RMO", "rmotori"),
    RMZ("RMZ", "romanzo"),
    RSP("RSP", "rsport"),
    RTS("RTS", "reptest"),
    RWE("RWE", "rweekend"),
    SAL("SAL", "salute"),
    SNT("SNT", "napoli30anni"),
    SPG("SPG", "specialegenova"),
    SPO("SPO", "sport"),
    SUP("SUP", "super8"),
    SVC("SVC", "sovracopertina"),
    TAS("TAS", "tass"),
    TRG("TRG", "trovagenova"),
    TRL("TRL", "trovalocali"),
    TRM("TRM", "trovaroma"),
    TRT("TRT", "trovatorino"),
    TTL("TTL", "tuttolibri"),
    VEN("VEN", "venerdi"),
    VIA("VIA", "viaggi"),
    VSP("VSP", "venerdispeciali"),

    /**
     * ALU has the same edition name as ALB, "album", so matching by edition alone is ambiguous for
     * that value.
     */
    ALU("ALU", "album"),
    LBB("LBB", "ilbaridellemeraviglie"),
    LDD("LDD", "luciodallaierioggiedomani"),
    LAF("LAF", "lafiorentina"),
    CUF("CUF", "ceraunavoltailfuturo"),
    BAN("BAN", "bocca35anniconnoi"),
    NNC("NNC", "napolinessunaecentomila"),
    MTS("MTS", "mitidisicilia"),
    RNO("RNO", "romanoir"),
    BBP("BBP", "bottigliebottegheetavoledelpiemonte"),
    /**
     * These four reuse codes from the block above, so code-based lookups must decide which of each
     * pair they want.
     */
    LBB1("LBB", "BARIMERAVIGLIE"),
    LDD1("LDD", "LUCIODALLA"),
    BBP1("BBP", "BBTP"),
    NNC1("NNC", "NAPOLINESCEN"),
    /**
     * LON, MAR, COV and SIA use codes found nowhere else in the enum, with upper-case edition
     * names like the suffixed entries.
     */
    LON("LON", "LONGFORM"),
    MAR("MAR", "24FEBBRAIO2021"),
    COV("COV", "COVIDLIBRI"),
    SIA("SIA", "SIANI")
}
