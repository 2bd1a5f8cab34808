/*
 * Assembles a zzbbs$zzat. The constructor seeds the superclass with zzbbs$zzat.zzl(). Each mutator
 * calls zzbu(), then passes the object in the inherited field zza to one static method of
 * zzbbs$zzat, and returns this so calls can be chained. The read methods override those of
 * zzbbs$zzbi by casting zza and returning its answer, so they show whatever earlier mutators
 * applied. Overloads that take a nested builder call its zzbn() and pass that result to the same
 * static method as their value-taking twin.
 */
package com.google.android.gms.internal.ads;

/**
 * The two type arguments to zzgyr bind this builder to zzbbs$zzat as the built type and to itself
 * as the type returned by chained calls.
 */
public final class zzbbs$zzat$zza extends zzgyr<zzbbs$zzat, zzbbs$zzat$zza> implements zzbbs$zzbi {
    /**
     * Package-private, so only code in this package can create one. The object from
     * zzbbs$zzat.zzl() is the starting point handed to the superclass.
     */
    zzbbs$zzat$zza() {
        super(zzbbs$zzat.zzl());
    }

    /**
     * Sixteen no-argument mutators, zzj through zzy, map one to one, in order, onto the static
     * methods zzA through zzP. They take no value, so the change each makes is set entirely by its
     * target.
     */
    public final zzbbs$zzat$zza zzj() {
        // Every mutator in the class calls zzbu() before it touches zza. A new mutator should keep
        // that order to behave like the rest.
        zzbu();
        zzbbs$zzat.zzA((zzbbs$zzat) this.zza);
        return this;
    }

    public final zzbbs$zzat$zza zzk() {
        zzbu();
        zzbbs$zzat.zzB((zzbbs$zzat) this.zza);
        return this;
    }

    public final zzbbs$zzat$zza zzl() {
        zzbu();
        zzbbs$zzat.zzC((zzbbs$zzat) this.zza);
        return this;
    }

    public final zzbbs$zzat$zza zzm() {
        zzbu();
        zzbbs$zzat.zzD((zzbbs$zzat) this.zza);
        return this;
    }

    public final zzbbs$zzat$zza zzn() {
        zzbu();
        zzbbs$zzat.zzE((zzbbs$zzat) this.zza);
        return this;
    }

    public final zzbbs$zzat$zza zzo() {
        zzbu();
        zzbbs$zzat.zzF((zzbbs$zzat) this.zza);
        return this;
    }

    public final zzbbs$zzat$zza zzp() {
        zzbu();
        zzbbs$zzat.zzG((zzbbs$zzat) this.zza);
        return this;
    }

    public final zzbbs$zzat$zza zzq() {
        zzbu();
        zzbbs$zzat.zzH((zzbbs$zzat) this.zza);
        return this;
    }

    public final zzbbs$zzat$zza zzr() {
        zzbu();
        zzbbs$zzat.zzI((zzbbs$zzat) this.zza);
        return this;
    }

    public final zzbbs$zzat$zza zzs() {
        zzbu();
        zzbbs$zzat.zzJ((zzbbs$zzat) this.zza);
        return this;
    }

    public final zzbbs$zzat$zza zzt() {
        zzbu();
        zzbbs$zzat.zzK((zzbbs$zzat) this.zza);
        return this;
    }

    public final zzbbs$zzat$zza zzu() {
        zzbu();
        zzbbs$zzat.zzL((zzbbs$zzat) this.zza);
        return this;
    }

    public final zzbbs$zzat$zza zzv() {
        zzbu();
        zzbbs$zzat.zzM((zzbbs$zzat) this.zza);
        return this;
    }

    public final zzbbs$zzat$zza zzw() {
        zzbu();
        zzbbs$zzat.zzN((zzbbs$zzat) this.zza);
        return this;
    }

    public final zzbbs$zzat$zza zzx() {
        zzbu();
        zzbbs$zzat.zzO((zzbbs$zzat) this.zza);
        return this;
    }

    public final zzbbs$zzat$zza zzy() {
        zzbu();
        zzbbs$zzat.zzP((zzbbs$zzat) this.zza);
        return this;
    }

    /**
     * Same parameter type as zzI, but a different static target (zzQ rather than zzY). Same-typed
     * setters here are not interchangeable.
     */
    public final zzbbs$zzat$zza zzz(zzbbs$zzau value) {
        zzbu();
        zzbbs$zzat.zzQ((zzbbs$zzat) this.zza, value);
        return this;
    }

    /**
     * From here to zzi each accessor only reads through zza and never calls zzbu(). For example,
     * after zzZ(3).zzac(10L), the reads see the state left by zzaH with 3 and then zzaJ with 10.
     */
    @Override
    public final int zza() {
        return ((zzbbs$zzat) this.zza).zza();
    }

    @Override
    public final boolean zzaA() {
        return ((zzbbs$zzat) this.zza).zzaA();
    }

    @Override
    public final boolean zzaB() {
        return ((zzbbs$zzat) this.zza).zzaB();
    }

    @Override
    public final zzbbs$zzau zzaf() {
        return ((zzbbs$zzat) this.zza).zzaf();
    }

    @Override
    public final zzbbs$zzay zzag() {
        return ((zzbbs$zzat) this.zza).zzag();
    }

    @Override
    public final zzbbs$zzba zzah() {
        return ((zzbbs$zzat) this.zza).zzah();
    }

    @Override
    public final zzbbs$zzbc zzai() {
        return ((zzbbs$zzat) this.zza).zzai();
    }

    @Override
    public final zzbbs$zzbe zzaj() {
        return ((zzbbs$zzat) this.zza).zzaj();
    }

    @Override
    public final zzbbs$zzbg zzak() {
        return ((zzbbs$zzat) this.zza).zzak();
    }

    @Override
    public final zzbbs$zzbj zzal() {
        return ((zzbbs$zzat) this.zza).zzal();
    }

    @Override
    public final boolean zzam() {
        return ((zzbbs$zzat) this.zza).zzam();
    }

    @Override
    public final boolean zzan() {
        return ((zzbbs$zzat) this.zza).zzan();
    }

    @Override
    public final boolean zzao() {
        return ((zzbbs$zzat) this.zza).zzao();
    }

    @Override
    public final boolean zzap() {
        return ((zzbbs$zzat) this.zza).zzap();
    }

    @Override
    public final boolean zzaq() {
        return ((zzbbs$zzat) this.zza).zzaq();
    }

    @Override
    public final boolean zzar() {
        return ((zzbbs$zzat) this.zza).zzar();
    }

    @Override
    public final boolean zzas() {
        return ((zzbbs$zzat) this.zza).zzas();
    }

    @Override
    public final boolean zzat() {
        return ((zzbbs$zzat) this.zza).zzat();
    }

    @Override
    public final boolean zzau() {
        return ((zzbbs$zzat) this.zza).zzau();
    }

    @Override
    public final boolean zzav() {
        return ((zzbbs$zzat) this.zza).zzav();
    }

    @Override
    public final boolean zzaw() {
        return ((zzbbs$zzat) this.zza).zzaw();
    }

    @Override
    public final boolean zzax() {
        return ((zzbbs$zzat) this.zza).zzax();
    }

    @Override
    public final boolean zzay() {
        return ((zzbbs$zzat) this.zza).zzay();
    }

    @Override
    public final boolean zzaz() {
        return ((zzbbs$zzat) this.zza).zzaz();
    }

    @Override
    public final int zzb() {
        return ((zzbbs$zzat) this.zza).zzb();
    }

    @Override
    public final int zzc() {
        return ((zzbbs$zzat) this.zza).zzc();
    }

    @Override
    public final int zzd() {
        return ((zzbbs$zzat) this.zza).zzd();
    }

    @Override
    public final int zze() {
        return ((zzbbs$zzat) this.zza).zze();
    }

    @Override
    public final int zzf() {
        return ((zzbbs$zzat) this.zza).zzf();
    }

    @Override
    public final int zzg() {
        return ((zzbbs$zzat) this.zza).zzg();
    }

    /**
     * The only long-valued accessor. Its counterpart setter in this class is the only long-taking
     * mutator, zzac.
     */
    @Override
    public final long zzh() {
        return ((zzbbs$zzat) this.zza).zzh();
    }

    /**
     * Returns a zzbbs$zzap. Two different setters accept that type: zzF, which goes through zzW,
     * and zzab, which goes through zzaI.
     */
    @Override
    public final zzbbs$zzap zzi() {
        return ((zzbbs$zzat) this.zza).zzi();
    }

    /**
     * Builder overload of zzI. It calls zzbn() on the given builder and stores that result through
     * zzY, the same target zzI uses.
     */
    public final zzbbs$zzat$zza zzH(zzbbs$zzau$zza builderForValue) {
        zzbu();
        zzbbs$zzat.zzY((zzbbs$zzat) this.zza, (zzbbs$zzau) builderForValue.zzbn());
        return this;
    }

    /**
     * Value twin of zzP, both routed to zzac. zzD takes the same type but goes through zzU
     * instead.
     */
    public final zzbbs$zzat$zza zzQ(zzbbs$zzbe value) {
        zzbu();
        zzbbs$zzat.zzac((zzbbs$zzat) this.zza, value);
        return this;
    }

    /**
     * Value twin of zzL, both routed to zzaa. zzB takes the same zzbbs$zzba type but goes through
     * zzS.
     */
    public final zzbbs$zzat$zza zzM(zzbbs$zzba value) {
        zzbu();
        zzbbs$zzat.zzaa((zzbbs$zzat) this.zza, value);
        return this;
    }

    /**
     * Shares zzaI with the builder overload zzaa. zzF uses zzW for the same type.
     */
    public final zzbbs$zzat$zza zzab(zzbbs$zzap value) {
        zzbu();
        zzbbs$zzat.zzaI((zzbbs$zzat) this.zza, value);
        return this;
    }

    /**
     * Routes through zzX. zzae and zzad take the same type but both go through zzaK.
     */
    public final zzbbs$zzat$zza zzG(zzbbs$zzbj value) {
        zzbu();
        zzbbs$zzat.zzX((zzbbs$zzat) this.zza, value);
        return this;
    }

    /**
     * The only long-taking mutator. It passes j unchanged to zzaJ.
     */
    public final zzbbs$zzat$zza zzac(long j) {
        zzbu();
        zzbbs$zzat.zzaJ((zzbbs$zzat) this.zza, j);
        return this;
    }

    public final zzbbs$zzat$zza zzaa(zzbbs$zzap$zza builderForValue) {
        zzbu();
        zzbbs$zzat.zzaI((zzbbs$zzat) this.zza, (zzbbs$zzap) builderForValue.zzbn());
        return this;
    }

    /**
     * One of seven int setters, each with its own target: zzZ to zzaH, zzY to zzaG, zzT to zzae,
     * zzV to zzaD, zzW to zzaE, zzX to zzaF, zzU to zzaC. None checks a range here, so any int,
     * including zero or negative, is forwarded as given.
     */
    public final zzbbs$zzat$zza zzZ(int i) {
        zzbu();
        zzbbs$zzat.zzaH((zzbbs$zzat) this.zza, i);
        return this;
    }

    public final zzbbs$zzat$zza zzO(zzbbs$zzbc value) {
        zzbu();
        zzbbs$zzat.zzab((zzbbs$zzat) this.zza, value);
        return this;
    }

    public final zzbbs$zzat$zza zzY(int i) {
        zzbu();
        zzbbs$zzat.zzaG((zzbbs$zzat) this.zza, i);
        return this;
    }

    public final zzbbs$zzat$zza zzE(zzbbs$zzbg value) {
        zzbu();
        zzbbs$zzat.zzV((zzbbs$zzat) this.zza, value);
        return this;
    }

    /**
     * Routes through zzR. zzK and zzJ take the same zzbbs$zzay type but go through zzZ.
     */
    public final zzbbs$zzat$zza zzA(zzbbs$zzay value) {
        zzbu();
        zzbbs$zzat.zzR((zzbbs$zzat) this.zza, value);
        return this;
    }

    /**
     * Builder overload of zzae. Its zzbn() result goes to zzaK.
     */
    public final zzbbs$zzat$zza zzad(zzbbs$zzbj$zza builderForValue) {
        zzbu();
        zzbbs$zzat.zzaK((zzbbs$zzat) this.zza, (zzbbs$zzbj) builderForValue.zzbn());
        return this;
    }

    /**
     * Builder overload of zzQ. The result of zzbn() is cast to zzbbs$zzbe before it reaches zzac.
     */
    public final zzbbs$zzat$zza zzP(zzbbs$zzbe$zza builderForValue) {
        zzbu();
        zzbbs$zzat.zzac((zzbbs$zzat) this.zza, (zzbbs$zzbe) builderForValue.zzbn());
        return this;
    }

    public final zzbbs$zzat$zza zzT(int i) {
        zzbu();
        zzbbs$zzat.zzae((zzbbs$zzat) this.zza, i);
        return this;
    }

    /**
     * Builder overload of zzS. Both end in zzad, unlike zzE, which uses zzV.
     */
    public final zzbbs$zzat$zza zzR(zzbbs$zzbg$zza builderForValue) {
        zzbu();
        zzbbs$zzat.zzad((zzbbs$zzat) this.zza, (zzbbs$zzbg) builderForValue.zzbn());
        return this;
    }

    public final zzbbs$zzat$zza zzV(int i) {
        zzbu();
        zzbbs$zzat.zzaD((zzbbs$zzat) this.zza, i);
        return this;
    }

    public final zzbbs$zzat$zza zzW(int i) {
        zzbu();
        zzbbs$zzat.zzaE((zzbbs$zzat) this.zza, i);
        return this;
    }

    /**
     * Builder overload of zzM. Both reach zzaa.
     */
    public final zzbbs$zzat$zza zzL(zzbbs$zzba$zza builderForValue) {
        zzbu();
        zzbbs$zzat.zzaa((zzbbs$zzat) this.zza, (zzbbs$zzba) builderForValue.zzbn());
        return this;
    }

    public final zzbbs$zzat$zza zzX(int i) {
        zzbu();
        zzbbs$zzat.zzaF((zzbbs$zzat) this.zza, i);
        return this;
    }

    /**
     * Builder overload of zzK. Both reach zzZ.
     */
    public final zzbbs$zzat$zza zzJ(zzbbs$zzay$zza builderForValue) {
        zzbu();
        zzbbs$zzat.zzZ((zzbbs$zzat) this.zza, (zzbbs$zzay) builderForValue.zzbn());
        return this;
    }

    /**
     * Value twin of zzH, both stored through zzY.
     */
    public final zzbbs$zzat$zza zzI(zzbbs$zzau value) {
        zzbu();
        zzbbs$zzat.zzY((zzbbs$zzat) this.zza, value);
        return this;
    }

    public final zzbbs$zzat$zza zzU(int i) {
        zzbu();
        zzbbs$zzat.zzaC((zzbbs$zzat) this.zza, i);
        return this;
    }

    /**
     * Builder overload of zzO. Both reach zzab, unlike zzC, which uses zzT.
     */
    public final zzbbs$zzat$zza zzN(zzbbs$zzbc$zza builderForValue) {
        zzbu();
        zzbbs$zzat.zzab((zzbbs$zzat) this.zza, (zzbbs$zzbc) builderForValue.zzbn());
        return this;
    }

    /**
     * Same type as zzQ and zzP, but a different target, zzU.
     */
    public final zzbbs$zzat$zza zzD(zzbbs$zzbe value) {
        zzbu();
        zzbbs$zzat.zzU((zzbbs$zzat) this.zza, value);
        return this;
    }

    /**
     * Same type as zzM and zzL, but a different target, zzS.
     */
    public final zzbbs$zzat$zza zzB(zzbbs$zzba value) {
        zzbu();
        zzbbs$zzat.zzS((zzbbs$zzat) this.zza, value);
        return this;
    }

    public final zzbbs$zzat$zza zzC(zzbbs$zzbc value) {
        zzbu();
        zzbbs$zzat.zzT((zzbbs$zzat) this.zza, value);
        return this;
    }

    /**
     * Same type as zzab and zzaa, but a different target, zzW.
     */
    public final zzbbs$zzat$zza zzF(zzbbs$zzap value) {
        zzbu();
        zzbbs$zzat.zzW((zzbbs$zzat) this.zza, value);
        return this;
    }

    public final zzbbs$zzat$zza zzK(zzbbs$zzay value) {
        zzbu();
        zzbbs$zzat.zzZ((zzbbs$zzat) this.zza, value);
        return this;
    }

    /**
     * Value twin of zzR, both routed to zzad.
     */
    public final zzbbs$zzat$zza zzS(zzbbs$zzbg value) {
        zzbu();
        zzbbs$zzat.zzad((zzbbs$zzat) this.zza, value);
        return this;
    }

    /**
     * Value twin of zzad, both routed to zzaK. zzG takes the same zzbbs$zzbj type but uses zzX.
     */
    public final zzbbs$zzat$zza zzae(zzbbs$zzbj value) {
        zzbu();
        zzbbs$zzat.zzaK((zzbbs$zzat) this.zza, value);
        return this;
    }
}
